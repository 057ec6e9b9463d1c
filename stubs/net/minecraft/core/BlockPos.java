// Stand-in for BlockPos (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class BlockPos {
	public static class MutableBlockPo {
	}
	public static class MutableBlockPos {
	}
}
