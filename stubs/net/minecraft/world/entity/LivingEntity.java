// Stand-in for LivingEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
