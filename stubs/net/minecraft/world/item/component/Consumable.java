// Stand-in for Consumable (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemUseAnimation;

/** How long using takes and how it looks. */
public record Consumable(float consumeSeconds, ItemUseAnimation animation) {
	public static class Builder {
		private final ItemUseAnimation animation;
		private float seconds = 1.6F;

		Builder(ItemUseAnimation animation) {
			this.animation = animation;
		}

		public Builder consumeSeconds(float seconds) {
			this.seconds = seconds;
			return this;
		}

		public Consumable build() {
			return new Consumable(seconds, animation);
		}
	}
}
