package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Mülltonne.
 *
 * <p>Rechtsklick mit leerer Hand öffnet oder schließt den Deckel. Ist sie offen, verschwindet bei
 * jedem Rechtsklick mit einem Gegenstand ein Stück davon.
 */
public class MuelltonneBlock extends DekoBlock {

	/** Ob der Deckel offen ist. */
	public static final BooleanProperty OFFEN = BooleanProperty.create("offen");

	public MuelltonneBlock(BlockBehaviour.Properties properties) {
		super(properties, new double[][] {{2, 0, 2, 14, 15, 14}}, false);
		registerDefaultState(defaultBlockState().setValue(OFFEN, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(OFFEN);
	}

	/** Wirft bei offenem Deckel ein Stück des Stapels weg, sonst geht es weiter wie mit leerer Hand. */
	@Override
	protected InteractionResult useItemOn(ItemStack stapel, BlockState state, Level level,
		BlockPos pos, Player spieler, InteractionHand hand, BlockHitResult treffer) {
		// An empty hand or a closed lid falls through to useWithoutItem, so clicking a closed bin
		// with an item opens it instead of discarding anything.
		if (stapel.isEmpty() || !state.getValue(OFFEN)) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (!level.isClientSide()) {
			// Exactly one item per click is destroyed and nothing drops. This runs only on the
			// server; the client just reports success.
			stapel.shrink(1);
			level.playSound(null, pos, SoundEvents.COMPOSTER_FILL, SoundSource.BLOCKS, 1.0F, 0.8F);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
		Player spieler, BlockHitResult treffer) {
		if (!level.isClientSide()) {
			// Toggles the lid, and the sound follows the new state.
			boolean offen = !state.getValue(OFFEN);
			level.setBlockAndUpdate(pos, state.setValue(OFFEN, offen));
			level.playSound(null, pos, offen ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE,
				SoundSource.BLOCKS, 0.8F, 1.3F);
		}
		return InteractionResult.SUCCESS;
	}
}
