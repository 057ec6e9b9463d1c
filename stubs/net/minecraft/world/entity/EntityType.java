// Stand-in for EntityType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class EntityType<T> {
	public static class Builder {
	}
}
