// Stand-in for CustomData (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
	private final CompoundTag tag;

	private CustomData(CompoundTag tag) {
		this.tag = tag;
	}

	public static CustomData of(CompoundTag tag) {
		return new CustomData(tag);
	}

	public CompoundTag copyTag() {
		return tag;
	}
}
