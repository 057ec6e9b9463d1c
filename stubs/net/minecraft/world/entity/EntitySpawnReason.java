// Stand-in for EntitySpawnReason (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
	NATURAL,
	STRUCTURE,
	MOB_SUMMONED,
	TRIGGERED,
	SPAWN_ITEM_USE,
	EVENT,
	LOAD
}
