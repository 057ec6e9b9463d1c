// Stand-in for BlockItem (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** An item that places its block. */
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() {
		return block;
	}

	/** Places the block where the context points, with the stack's block-state values, and uses one up. */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		BlockPlaceContext place = new BlockPlaceContext(context);
		Level level = place.getLevel();
		BlockPos pos = place.getClickedPos();
		if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
		// Unlike the game, nothing checks here that the state can survive at the spot or keeps
		// clear of entities, and no place sound is played.
		BlockState state = block.getStateForPlacement(place);
		if (state == null) return InteractionResult.FAIL;
		BlockItemStateProperties values = place.getItemInHand().get(DataComponents.BLOCK_STATE);
		if (values != null) {
			for (Map.Entry<Property<?>, Comparable<?>> e : values.properties().entrySet()) state = with(state, e.getKey(), e.getValue());
		}
		level.setBlock(pos, state, Block.UPDATE_ALL);
		block.setPlacedBy(level, pos, state, place.getPlayer(), place.getItemInHand());
		place.getItemInHand().consume(1, place.getPlayer());
		return InteractionResult.SUCCESS;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, Comparable<?> value) {
		return state.setValue(property, (T) value);
	}
}
