// Stand-in for Arrow (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

public class Arrow {
}
