package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Ein Teil des Süßwarenschilds über dem Stand; {@link #TEIL} sagt, welches der
 * Teile (0–17) es ist.
 */
public class SuesswarenSchildBlock extends DekoBlock {

	/** Welches der {@value SuesswarenPlan#SCHILD_TEILE} Schildteile das hier ist. */
	public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, SuesswarenPlan.SCHILD_TEILE - 1);

	public SuesswarenSchildBlock(BlockBehaviour.Properties properties) {
		// Dünne Platte, 2 Pixel tief.
		super(properties, new double[][]{{0.0, 0.0, 0.0, 16.0, 16.0, 2.0}}, false);
		// The default part 0 lies inside TEIL's range 0–17.
		registerDefaultState(defaultBlockState().setValue(TEIL, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// The super call comes first, so any properties DekoBlock defines remain part of the
		// state.
		builder.add(TEIL);
	}

	/** Dieser Zustand mit dem gegebenen Teil, auf den gültigen Bereich begrenzt. */
	public BlockState teil(BlockState zustand, int teil) {
		// Example: 20 becomes 17 and −1 becomes 0. setValue does not accept values outside TEIL's
		// range.
		return zustand.setValue(TEIL, Math.clamp(teil, 0, SuesswarenPlan.SCHILD_TEILE - 1));
	}
}
