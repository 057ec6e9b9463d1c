package io.github.galvoto.schuetzenfest.festabend;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Das Licht in der Luft: setzt und entfernt die {@link LichtstrahlBlock}-Blöcke
 * einer Lampe.
 */
public final class Lichtstrahlen {
    private Lichtstrahlen() {
    }

    /** Wie viele Blöcke weit ein Strahl höchstens reicht. */
    public static final int LAENGE = 20;

    /**
     * Malt den Strahl der Lampe in die gegebene Richtung und Farbe.
     *
     * <p>Luft und vorhandene Strahlblöcke werden überschrieben, durchlässige Blöcke
     * übersprungen; am ersten undurchlässigen oder nicht geladenen Block endet der Strahl.
     */
    public static void setzen(ServerLevel level, BlockPos lampe, Strahlrichtung richtung, int farbe) {
        // farbe must lie within 0..PALETTE.length-1, or setValue throws.
        BlockState strahl = FestabendBloecke.LICHTSTRAHL.defaultBlockState()
                .setValue(LichtstrahlBlock.RICHTUNG, richtung)
                .setValue(LichtstrahlBlock.FARBE, farbe);

        BlockPos pos = lampe;
        // The loop starts at the neighbour, so the lamp itself is never overwritten. Beams reach
        // at most LAENGE blocks.
        for (int i = 0; i < LAENGE; i++) {
            pos = richtung.weiter(pos);
            if (!level.isLoaded(pos)) {
                return;
            }

            BlockState altes = level.getBlockState(pos);
            // A beam of another lamp or direction is overwritten here. Blocks behind it that
            // belonged to the old beam then see a different direction and remove themselves.
            if (altes.isAir() || altes.getBlock() instanceof LichtstrahlBlock) {
                if (altes != strahl) {
                    level.setBlock(pos, strahl, Block.UPDATE_CLIENTS);
                }
            } else if (!durchlaessig(level, pos, altes)) {
                return;
            }
        }
    }

    /**
     * Löscht die Strahlen, die von der Lampe ausgehen – in jede Richtung blockweise,
     * bis zur ersten Wand. Die Richtung {@code ausser} bleibt stehen.
     */
    public static void entfernen(ServerLevel level, BlockPos lampe, Strahlrichtung ausser) {
        for (Strahlrichtung richtung : Strahlrichtung.values()) {
            // ausser lets a caller keep the current direction while clearing all others.
            if (richtung == ausser) {
                continue;
            }

            BlockPos pos = lampe;
            for (int i = 0; i < LAENGE; i++) {
                pos = richtung.weiter(pos);
                if (!level.isLoaded(pos)) {
                    // break, not return: the remaining directions are still cleared.
                    break;
                }

                BlockState altes = level.getBlockState(pos);
                if (altes.getBlock() instanceof LichtstrahlBlock) {
                    // Beams pointing another way, for example from a crossing lamp, are left
                    // standing.
                    if (altes.getValue(LichtstrahlBlock.RICHTUNG) == richtung) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                } else if (!durchlaessig(level, pos, altes)) {
                    break;
                }
            }
        }
    }

    /**
     * Geht vom Strahlblock gegen die Strahlrichtung zurück und prüft, ob er noch
     * an einer leuchtenden Lampe hängt. Ungeladene Bereiche gelten als verbunden.
     */
    static boolean haengtAnLampe(ServerLevel level, BlockPos pos, Strahlrichtung richtung) {
        BlockPos zurueck = pos;
        for (int i = 0; i < LAENGE; i++) {
            // Up to 20 steps back, the same as LAENGE, so the farthest block of a full beam still
            // reaches its lamp.
            zurueck = richtung.zurueck(zurueck);
            if (!level.isLoaded(zurueck)) {
                return true;
            }

            BlockState zustand = level.getBlockState(zurueck);
            if (zustand.getBlock() instanceof LichtstrahlBlock) {
                // Der vorige Strahlblock entscheidet: gleiche Richtung heißt verbunden.
                return zustand.getValue(LichtstrahlBlock.RICHTUNG) == richtung;
            }
            // Only a lamp beaming in this direction counts. Any other lamp is passable, so the
            // search goes on behind it.
            if (zustand.getBlock() instanceof LichtBlock lampe
                    && lampe.strahl(zustand).filter(r -> r == richtung).isPresent()) {
                return true;
            }
            if (!durchlaessig(level, zurueck, zustand)) {
                return false;
            }
        }
        // 20 steps without a lamp or an earlier beam block: the beam counts as loose.
        return false;
    }

    /**
     * Lässt der Block den Strahl durch? Leuchten und Traversen ja, sonst nur
     * Blöcke ohne Kollision und ohne Flüssigkeit.
     */
    static boolean durchlaessig(ServerLevel level, BlockPos pos, BlockState zustand) {
        // Lamps are always passable, whatever their shape, so lamps in a row do not block each
        // other's beams.
        if (zustand.getBlock() instanceof LichtBlock || zustand.is(FestabendBloecke.LICHTTRAVERSE)) {
            return true;
        }

        // Both conditions are needed: water has no collision but does have fluid, so it stops the
        // beam.
        return zustand.getCollisionShape(level, pos).isEmpty()
                && zustand.getFluidState().isEmpty();
    }

    /** Die Richtung des Strahls an diesem Block – oder keine. */
    public static Optional<Strahlrichtung> an(ServerLevel level, BlockPos pos) {
        BlockState zustand = level.getBlockState(pos);
        return zustand.getBlock() instanceof LichtstrahlBlock
                ? Optional.of(zustand.getValue(LichtstrahlBlock.RICHTUNG)) : Optional.empty();
    }
}
