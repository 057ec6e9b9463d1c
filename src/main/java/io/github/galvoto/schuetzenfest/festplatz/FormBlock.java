package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Festplatz-Block mit eigener Form, aber ohne besondere Funktion. Eine Form gilt für alle Zustände des Blocks.
 */
public class FormBlock extends Block {

	private final VoxelShape form;
	private final boolean begehbar;

	/**
	 * @param kaesten         Liste von Quadern als {x1, y1, z1, x2, y2, z2} in Pixeln (1/16 Block)
	 * @param begehbar        wenn true, hat der Block keine Kollision und man kann hindurchlaufen
	 */
	public FormBlock(BlockBehaviour.Properties properties, double[][] kaesten, boolean begehbar) {
		super(properties);
		VoxelShape f = Shapes.empty();
		// Boxes are in pixels from 0 to 16, e.g. {0, 0, 0, 16, 8, 16} is the lower half. An empty
		// list gives an empty shape.
		for (double[] k : kaesten) {
			f = Shapes.or(f, Block.box(k[0], k[1], k[2], k[3], k[4], k[5]));
		}
		form = f;
		this.begehbar = begehbar;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return form;
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
	                                       CollisionContext context) {
		// Only collision is removed; the outline from getShape stays, so the block can still be
		// targeted.
		return begehbar ? Shapes.empty() : form;
	}
}
