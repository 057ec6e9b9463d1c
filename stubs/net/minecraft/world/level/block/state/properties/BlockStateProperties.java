// Stand-in for BlockStateProperties (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
