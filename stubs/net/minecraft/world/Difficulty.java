// Stand-in for Difficulty (Minecraft), written from the mod's calls.
package net.minecraft.world;

public class Difficulty {
}
