// Stand-in for BellBlock (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

public class BellBlock {
}
