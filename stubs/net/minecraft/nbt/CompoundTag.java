// Stand-in for CompoundTag (Minecraft), written from the mod's calls.
package net.minecraft.nbt;

public class CompoundTag {
}
