// Stand-in for WorldClocks (Minecraft), written from the mod's calls.
package net.minecraft.world.clock;

public class WorldClocks {
}
