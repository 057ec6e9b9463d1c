// Stand-in for LevelReader (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

public class LevelReader {
}
