// Stand-in for BlockSetType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class BlockSetType {
}
