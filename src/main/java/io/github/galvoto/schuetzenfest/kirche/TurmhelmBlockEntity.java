/*
 * Block entity for the Turmhelm block without any fields of its own; it only ties a position and
 * block state to the registered TURMHELM_ENTITY type.
 */
package io.github.galvoto.schuetzenfest.kirche;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blockentity des Turmhelms. Sie speichert keinen Zustand.
 */
public class TurmhelmBlockEntity extends BlockEntity {

    public TurmhelmBlockEntity(BlockPos lage, BlockState zustand) {
        super(KirchenBloecke.TURMHELM_ENTITY, lage, zustand);
    }
}
