// Stand-in for Projectile (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
