// Stand-in for Leashable (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class Leashable {
	public static class LeashData {
	}
}
