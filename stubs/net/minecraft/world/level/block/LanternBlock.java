// Stand-in for LanternBlock (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

public class LanternBlock {
}
