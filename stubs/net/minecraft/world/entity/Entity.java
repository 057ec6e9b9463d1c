// Stand-in for Entity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class Entity {
	public static class MoveFunction {
	}
	public static class RemovalReason {
	}
}
