// Stand-in for WallSignBlock (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

public class WallSignBlock {
}
