package io.github.galvoto.schuetzenfest.festprogramm;

import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenLage;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.dorf.Vereinsheim;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * Punkte fuer die Programmpunkte - alle relativ zur Festwiese.
 */
final class Orte {

    /**
     * Plaetze im neuen Saal: Abstand R hinter der Hallenfront und X seitlich.
     */
    private static final int[] KANONE_R = {12, 11};
    /**
     * Tried from the centre outwards: x = 4 first, then 3, 5, 2 and 6. Callers take the first free
     * seat, so the middle seats fill first.
     */
    private static final int[] KANONE_X = {4, 3, 5, 2, 6};

    private Orte() {
    }

    /** Dorf des aktuellen Ausrichters. */
    static Optional<Dorf> ausrichter(MinecraftServer server) {
        return Schuetzendorf.lesen(server).ausrichterDorf();
    }

    /** Punkt auf der Achse des Dorfes: u Schritte entlang der Achse, q seitlich. */
    static BlockPos punkt(Festwiese w, int u, int q) {
        Direction r = w.richtung();
        // u runs along the direction of the meadow and q to its clockwise side, so a negative q
        // lies on the other side. Example: direction north, u = 2, q = 3 gives two blocks north,
        // then three east.
        return w.vorderkante().relative(r, u).relative(r.getClockWise(), q);
    }

    /** Punkt im Saal auf der Achse - ohne Festwiese der Tisch. */
    static BlockPos halle(Dorf dorf) {
        // Without a Festwiese this returns the table, so the result is never empty.
        return dorf.festwiese()
                .map(w -> punkt(w, 61, 0))
                .orElse(dorf.tisch());
    }

    /** Plaetze vor der Halle und rund um den Tisch. */
    static List<BlockPos> vorDerHalle(Dorf dorf) {
        List<BlockPos> liste = new ArrayList<>();
        dorf.festwiese().ifPresent(w -> {
            int vorne = 45;
            // These are rows 44, 43 and 42, just in front of u = 45, where the seats in imSaal
            // begin. The side offsets alternate left and right so both sides fill evenly.
            for (int u : new int[]{vorne - 1, vorne - 2, vorne - 3}) {
                for (int q : new int[]{9, -9, 12, -12, 14, -14, 6, -6}) {
                    liste.add(punkt(w, u, q));
                }
            }
        });
        // The ring is added even without a Festwiese, so the list is never empty: distances 2 to 5
        // give 4 × 4 × 2 = 32 points. The meadow points come first and are therefore preferred.
        ringUm(dorf.tisch(), 2, 5, liste);
        return liste;
    }

    /** Plaetze im Saal - die zur Hallenart passenden zuerst. */
    static List<BlockPos> imSaal(ServerLevel level, Dorf dorf) {
        List<BlockPos> liste = new ArrayList<>();
        dorf.festwiese().ifPresent(w -> {
            List<BlockPos> neu = new ArrayList<>();
            for (int r : KANONE_R) {
                for (int x : KANONE_X) {
                    // Rows 57 and 56 with five seats each give ten places.
                    neu.add(punkt(w, 45 + r, x));
                }
            }
            List<BlockPos> alt = new ArrayList<>();
            int vorne = 45;
            for (int u : new int[]{vorne + 1, vorne + 2}) {
                for (int q : new int[]{5, -5, 4, -4, 6, -6}) {
                    alt.add(punkt(w, u, q));
                }
            }
            // Both sets are always returned. The one matching the hall type comes first, and the
            // other is only a fallback. Without a Festwiese the list stays empty.
            boolean neueHalle = Vereinsheim.neueHalle(level, w);
            liste.addAll(neueHalle ? neu : alt);
            liste.addAll(neueHalle ? alt : neu);
        });
        return liste;
    }

    /** Plaetze am Eingang und rund um den Tisch. */
    static List<BlockPos> eingang(Dorf dorf) {
        List<BlockPos> liste = new ArrayList<>();
        dorf.festwiese().ifPresent(w -> {
            int vorne = 45;
            for (int q : new int[]{0, 1, -1, 2, -2}) {
                liste.add(punkt(w, vorne - 2, q));
            }
        });
        ringUm(dorf.tisch(), 2, 5, liste);
        return liste;
    }

    /** Der Saal des Dorfes auf Hoehe der Kanone. */
    static AABB saal(Dorf dorf, BlockPos kanone) {
        return dorf.festwiese()
                .map(w -> saal(HallenLage.von(w), kanone))
                /* Ohne Festwiese: Bereich rund um die Kanone. */
                .orElseGet(() -> new AABB(kanone).inflate(12, 0, 12));
    }

    /** Der Saal zur Hallenlage auf Hoehe der Kanone. */
    static AABB saal(HallenLage lage, BlockPos kanone) {
        /* Flaeche zwischen den Ecken (-20, 1) und (20, 29), ein Block hoch. */
        BlockPos a = lage.welt(-20, 0, 1);
        BlockPos b = lage.welt(20, 0, 29);
        // min and max are needed because lage.welt may turn the corners so that a is no longer the
        // smaller one. The box is one block high at the cannon's level.
        return new AABB(Math.min(a.getX(), b.getX()), kanone.getY(),
                Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), kanone.getY() + 1,
                Math.max(a.getZ(), b.getZ()));
    }

    /** Plaetze vor der Festwiese und rund um das Dorfzentrum. */
    static List<BlockPos> paradeplatz(Dorf dorf) {
        List<BlockPos> liste = new ArrayList<>();
        dorf.festwiese().ifPresent(w -> {
            for (int u : new int[]{-14, -18, -10, -22, -6}) {
                for (int q : new int[]{0, 5, -5, 10, -10}) {
                    liste.add(punkt(w, u, q));
                }
            }
        });
        // A wider ring, 6 to 12, than in vorDerHalle and eingang.
        ringUm(dorf.zentrum(), 6, 12, liste);
        return liste;
    }

    /** Punkte in Ringen um die Mitte - je Abstand gerade und seitlich versetzt. */
    private static void ringUm(BlockPos mitte, int von, int bis, List<BlockPos> liste) {
        for (int d = von; d <= bis; d++) {
            for (Direction r : Direction.Plane.HORIZONTAL) {
                liste.add(mitte.relative(r, d));
                // d / 2 rounds down, so d = 5 gives a sideways shift of 2. Each distance adds
                // eight points.
                liste.add(mitte.relative(r, d).relative(r.getClockWise(), d / 2));
            }
        }
    }

    /**
     * Der erste freie Platz aus einer Liste von Kandidaten: tragfaehiger Boden mit
     * Luft darueber, in der Hoehe um den Kandidaten gesucht.
     */
    static Optional<BlockPos> frei(ServerLevel level, List<BlockPos> kandidaten, int hoehe) {
        for (BlockPos k : kandidaten) {
            // Candidates in unloaded chunks are skipped, so their blocks are never read.
            if (!level.isLoaded(k)) {
                continue;
            }
            // Heights close to the candidate are tried first, alternating up and down and starting
            // one block above it. The search reaches from 6 below to 6 above.
            for (int dy : new int[]{1, 0, 2, -1, 3, -2, 4, -3, 5, -4, 6, -5, -6}) {
                BlockPos p = k.above(dy);
                if (frei(level, p, hoehe)) {
                    return Optional.of(p);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Needs a block below whose top face is sturdy, plus hoehe blocks of air from p upwards. With
     * hoehe 0 only the floor is checked.
     */
    private static boolean frei(ServerLevel level, BlockPos p, int hoehe) {
        if (!level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
            return false;
        }
        for (int i = 0; i < hoehe; i++) {
            if (!level.getBlockState(p.above(i)).isAir()) {
                return false;
            }
        }
        return true;
    }
}
