// Stand-in for CrossCollisionBlock (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class CrossCollisionBlock extends Block {
	protected CrossCollisionBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
