// Stand-in for HitResult (Minecraft), written from the mod's calls.
package net.minecraft.world.phys;

public class HitResult {
	public static class Type {
	}
}
