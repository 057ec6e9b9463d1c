package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festplatz.KettenVerlauf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Lichterkette. Ein dünner Draht, dessen Verlauf sich nach den Nachbarn
 * richtet (siehe {@link KettenVerlauf}). Sie leuchtet nicht im Takt.
 */
public class LichterketteBlock extends LichtBlock {

	/** Unter- und Oberkante des Drahts in Pixeln. */
	private final static double[] HOEHE = {10.0, 13.0};

	public LichterketteBlock(BlockBehaviour.Properties eigenschaften) {
		// A box in pixels from (0, 10, 7.5) to (16, 13, 8.5): a wire 1 px thick running across the
		// block along X.
		super(eigenschaften, new double[][]{{0, HOEHE[0], 7.5, 16, HOEHE[1], 8.5}}, true, Lichtart.KETTE);
		// Runs after the super constructor, so AN, STROM and SZENE keep their defaults. VERLAUF
		// must be added in createBlockStateDefinition, or setValue throws.
		registerDefaultState(defaultBlockState().setValue(KettenVerlauf.VERLAUF, KettenVerlauf.GERADE));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(KettenVerlauf.VERLAUF);
	}

	/**
	 * Den Verlauf bestimmt {@link KettenVerlauf} gleich beim Setzen.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// super comes first, so the redstone values for STROM and AN are already set when the
		// course is chosen.
		return KettenVerlauf.beimSetzen(super.getStateForPlacement(context), context);
	}

	@Override
	protected VoxelShape getShape(BlockState zustand, BlockGetter welt, BlockPos pos, CollisionContext kontext) {
		// HOEHE is passed along, so the reshaped outline keeps the wire's height of 10 to 13 px.
		return KettenVerlauf.umriss(zustand, super.getShape(zustand, welt, pos, kontext), HOEHE);
	}
}
