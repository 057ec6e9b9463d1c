// Stand-in for Biomes (Minecraft), written from the mod's calls.
package net.minecraft.world.level.biome;

public class Biomes {
}
