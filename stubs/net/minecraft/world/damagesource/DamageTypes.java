// Stand-in for DamageTypes (Minecraft), written from the mod's calls.
package net.minecraft.world.damagesource;

public final class DamageTypes {
	public static final DamageType IN_WALL = new DamageType("inWall");
	public static final DamageType MOB_ATTACK = new DamageType("mob");

	private DamageTypes() {
	}
}
