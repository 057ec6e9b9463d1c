package io.github.galvoto.schuetzenfest.kirche;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Spitze des Turmhelms. Ihre {@link TurmhelmBlockEntity} lässt den Renderer den
 * ganzen Helm nach {@link Turmhelm} zeichnen, 31 Blöcke hinab.
 */
public class TurmhelmBlock extends Block implements EntityBlock {

    /** Im Block selbst steckt nur die dünne Spitze. */
    private static final VoxelShape FORM = Block.box(6.5, 0, 6.5, 9.5, 16, 9.5);

    public TurmhelmBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState zustand) {
        return new TurmhelmBlockEntity(pos, zustand);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }
}
