package io.github.galvoto.schuetzenfest.festabend;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Zwischenspeicher am Moving Head für die Nebel-Prüfung.
 *
 * @see MovingHeadBlock
 */
public class MovingHeadBlockEntity extends BlockEntity {
    /** Zeitpunkt der letzten Prüfung. Niedrigster Sentinel: Die erste Abfrage muss prüfen. */
    public long nebelGeprueft = Long.MIN_VALUE;

    /** Ergebnis der letzten Prüfung: Sieht der Kopf Nebel? */
    public boolean nebel;

    public MovingHeadBlockEntity(BlockPos pos, BlockState zustand) {
        // These fields are only held in memory. A newly created entity starts at the sentinel and
        // checks again on its first query.
        super(FestabendBloecke.MOVING_HEAD_ENTITY, pos, zustand);
    }
}
