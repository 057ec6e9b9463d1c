// Stand-in for BlockPlaceContext (Minecraft), written from the mod's calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
