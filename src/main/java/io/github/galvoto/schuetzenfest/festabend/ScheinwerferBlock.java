/*
 * A spotlight with a light cone: it registers as a LichtBlock of type SCHEINWERFER, emits no beam
 * direction, and carries a KegelBlockEntity.
 */
package io.github.galvoto.schuetzenfest.festabend;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ein Scheinwerfer mit Lichtkegel.
 *
 * @see ParBlock
 */
public class ScheinwerferBlock extends LichtBlock implements EntityBlock {
    public ScheinwerferBlock(BlockBehaviour.Properties eigenschaften, double[][] form) {
        // It passes the same false flag to LichtBlock that MovingHeadBlock passes, with shape
        // boxes supplied by the caller.
        super(eigenschaften, form, false, Lichtart.SCHEINWERFER);
    }

    @Override
    public Optional<Strahlrichtung> strahl(BlockState zustand) {
        // An empty result means the block reports no beam direction, the same as MovingHeadBlock.
        return Optional.empty();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState zustand) {
        // It shares KegelBlockEntity with ParBlock but takes its entity type from FestabendBloecke
        // instead of BuehnenBloecke.
        return new KegelBlockEntity(FestabendBloecke.SCHEINWERFER_ENTITY, pos, zustand);
    }
}
