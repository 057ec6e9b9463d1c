// Stand-in for LightLayer (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

public class LightLayer {
}
