// Stand-in for EntitySpawnReason (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class EntitySpawnReason {
}
