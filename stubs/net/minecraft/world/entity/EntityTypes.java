// Stand-in for EntityTypes (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class EntityTypes {
}
