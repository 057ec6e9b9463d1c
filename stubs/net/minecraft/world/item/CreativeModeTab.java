// Stand-in for CreativeModeTab (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: icon, title and the generator of its items. */
public class CreativeModeTab {
	private final Supplier<ItemStack> icon;
	private final Component title;
	private final DisplayItemsGenerator items;

	/**
	 * The icon, title and generator are only stored; the game runs the generator to fill the tab.
	 */
	CreativeModeTab(Supplier<ItemStack> icon, Component title, DisplayItemsGenerator items) {
		this.icon = icon;
		this.title = title;
		this.items = items;
	}

	public static class Builder {
		private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
		private Component title;
		private DisplayItemsGenerator items = (parameters, output) -> { };

		public Builder icon(Supplier<ItemStack> icon) {
			this.icon = icon;
			return this;
		}

		public Builder title(Component title) {
			this.title = title;
			return this;
		}

		public Builder displayItems(DisplayItemsGenerator items) {
			this.items = items;
			return this;
		}

		public CreativeModeTab build() {
			return new CreativeModeTab(icon, title, items);
		}
	}

	public interface DisplayItemsGenerator {
		void accept(ItemDisplayParameters parameters, Output output);
	}

	public static final class ItemDisplayParameters {
	}

	/** Receives the tab's items. */
	public interface Output {
		void accept(ItemStack stack);

		default void accept(ItemLike item) {
			accept(new ItemStack(item));
		}
	}
}
