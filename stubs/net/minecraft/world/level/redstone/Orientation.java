// Stand-in for Orientation (Minecraft), written from the mod's calls.
package net.minecraft.world.level.redstone;

public class Orientation {
}
