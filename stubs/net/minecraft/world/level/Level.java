// Stand-in for Level (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

public class Level {
}
