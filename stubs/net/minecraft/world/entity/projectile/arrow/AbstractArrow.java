// Stand-in for AbstractArrow (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

public class AbstractArrow {
	public static class Pickup {
	}
}
