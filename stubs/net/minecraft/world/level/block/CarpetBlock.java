// Stand-in for CarpetBlock (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

public class CarpetBlock {
}
