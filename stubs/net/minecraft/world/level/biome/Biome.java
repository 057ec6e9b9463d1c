// Stand-in for Biome (Minecraft), written from the mod's calls: a biome has nothing the mod reads.
package net.minecraft.world.level.biome;

public class Biome {
}
