// Stand-in for BlockPlaceContext (Minecraft), written from the mod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A use that places a block: into the clicked block if that can be replaced, else next to it. */
public class BlockPlaceContext extends UseOnContext {
	private final boolean replaceClicked;

	public BlockPlaceContext(UseOnContext context) {
		super(context);
		replaceClicked = getLevel().getBlockState(super.getClickedPos()).canBeReplaced();
	}

	public boolean replacingClickedOnBlock() {
		return replaceClicked;
	}

	@Override
	public BlockPos getClickedPos() {
		return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
	}
}
