// Stand-in for EntityDimensions (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class EntityDimensions {
}
