/*
 * An LED par stage light with a light cone: it hands its shape to BuehnenlichtBlock and adds a
 * KegelBlockEntity to each placed block.
 */
package io.github.galvoto.schuetzenfest.festabend;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ein LED-Par als Bühnenlicht mit Lichtkegel.
 *
 * @see KegelBlockEntity
 */
public class ParBlock extends BuehnenlichtBlock implements EntityBlock {
    /**
     * The shape boxes pass through unchanged, so each registered par can have its own shape while
     * sharing Lichtart.LED_PAR.
     */
    public ParBlock(BlockBehaviour.Properties eigenschaften, double[][] form) {
        super(eigenschaften, form, Lichtart.LED_PAR);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState zustand) {
        // It uses the same KegelBlockEntity class as ScheinwerferBlock, but with the
        // LED_PAR_ENTITY type from BuehnenBloecke.
        return new KegelBlockEntity(BuehnenBloecke.LED_PAR_ENTITY, pos, zustand);
    }
}
