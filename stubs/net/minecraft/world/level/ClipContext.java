// Stand-in for ClipContext (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

public class ClipContext {
	public static class Block {
	}
	public static class Fluid {
	}
}
