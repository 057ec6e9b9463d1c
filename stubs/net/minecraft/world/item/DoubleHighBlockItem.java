// Stand-in for DoubleHighBlockItem (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** A block item for two-block-high blocks such as doors. */
public class DoubleHighBlockItem extends BlockItem {
	public DoubleHighBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}
}
