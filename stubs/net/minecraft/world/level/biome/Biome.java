// Stand-in for Biome (Minecraft), written from the mod's calls.
package net.minecraft.world.level.biome;

public class Biome {
}
