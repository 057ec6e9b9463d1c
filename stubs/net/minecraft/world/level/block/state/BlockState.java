// Stand-in for BlockState (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
