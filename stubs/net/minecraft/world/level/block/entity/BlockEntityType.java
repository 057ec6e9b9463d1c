// Stand-in for BlockEntityType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
