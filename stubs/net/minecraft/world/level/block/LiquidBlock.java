// Stand-in for LiquidBlock (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

public class LiquidBlock {
}
