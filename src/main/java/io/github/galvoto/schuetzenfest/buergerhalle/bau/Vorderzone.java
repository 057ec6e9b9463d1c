/*
 * Lays out the front part of the hall in a HallenPlan as fixed block placements in coordinates x
 * (inside from -9 to 9), y (rooms from 0 to 3, gallery floor at 4) and r (depth, up to the glass
 * wall row at 10). bauen is the single entry point and calls the builders in a set order. Each
 * builder writes straight into the shared plan, so later steps act on cells that earlier ones
 * touched. Every call passes boxes to fuelle and luft as x, x, y, y, r, r, and single cells to
 * setze and tuer as x, y, r.
 */
package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/**
 * Holds only static constants and builders; the private constructor keeps it from being
 * instantiated.
 */
final class Vorderzone {

    /**
     * Side walls stand at x -9 and 9, and the gallery floor spans between them.
     */
    private static final int INNEN = 9;
    /**
     * Top block of the ground-level rooms; walls run from 0 up to it and ceiling lights sit at
     * this y.
     */
    private static final int EG_OBEN = 3;
    /**
     * Standing level on the gallery; its floor is laid one lower, at y 4.
     */
    private static final int AUF_EMPORE = 5;

    private static final int GLASWAND_R = 10;

    private static final int WAND_LINKS = -3;
    private static final int WAND_RECHTS = 3;
    private static final int WAND_RECHTS_BIS = 6;

    private static final int TRENNWAND_LINKS_R = 5;
    private static final int TRENNWAND_RECHTS_R = 6;
    private static final int LINKS_VON = -8;
    private static final int LINKS_BIS = -4;
    private static final int RECHTS_VON = 4;
    private static final int RECHTS_BIS = 8;

    private static final int WC_TUER_R = 3;
    private static final int BWC_TUER_R = 7;

    private static final int SCHILD_Y = 2;

    private static final int KLO_R = 1;
    /**
     * KABINE_OBEN serves as a height (upper door half, partitions, mirrors, dryers at y 1) and, in
     * waende, also as the r of the tile row behind the toilets.
     */
    private static final int KABINENTUER_R = 2;
    private static final int KABINE_OBEN = 1;
    /**
     * Columns are two apart, so each partition fits at x - 1 between neighbours; the first
     * column's outer side is the wall at x -9 or x 3.
     */
    private static final int[] KABINEN_DAMEN = {-8, -6, -4};
    private static final int[] KABINEN_HERREN = {4, 6, 8};

    private static final int GANG_R = 4;
    private static final int GARDEROBE_VON = 4;
    private static final int GARDEROBE_BIS = 6;
    private static final int[] VORRAUM_LEUCHTEN_R = {2, 5, 8};

    private static final int TREPPE_R = 9;
    /**
     * Upward flight at r 9 as {x, y} per step: it rises one per block toward smaller x, from y 0
     * at x 8 to y 4 at x 4.
     */
    private static final int[][] HINAUF = {
            {8, 0}, {7, 1}, {6, 2}, {5, 3}, {4, 4},
    };
    /**
     * {x, yFrom, yTo}, two solid cells under each upward step, resting on the downward flight's
     * headroom; at x 6 the air is y -3..-1, this fill 0..1 and the step 2.
     */
    private static final int[][] HINAUF_FUELLUNG = {
            {4, 2, 3}, {5, 1, 2}, {6, 0, 1}, {7, -1, 0}, {8, -2, -1},
    };
    /**
     * Downward flight {x, y}: drops one per block from y -1 at x 3 to y -6 at x 8, next to the
     * landing at x 9.
     */
    private static final int[][] HINAB = {
            {3, -1}, {4, -2}, {5, -3}, {6, -4}, {7, -5}, {8, -6},
    };
    private static final int[][] HINAB_LUFT = {
            {3, 0, 1}, {4, -1, 1}, {5, -2, 0}, {6, -3, -1}, {7, -4, -2}, {8, -5, -3},
    };
    /**
     * {x, yFrom, yTo}, fill from y -6 up to just under each step; x 8 needs none because its step
     * is already at -6.
     */
    private static final int[][] HINAB_FUELLUNG = {
            {3, -6, -2}, {4, -6, -3}, {5, -6, -4}, {6, -6, -5}, {7, -6, -6},
    };
    private static final int ANKUNFT_X = 9;
    private static final int ANKUNFT_R = 8;
    private static final int LOCH_VON = 5;
    private static final int LOCH_BIS = 7;
    private static final int GELAENDER_HALB = 8;

    /**
     * Tables are symmetric about x 0; each x must be nonzero, because empore takes the lamp side
     * from its sign.
     */
    private static final int[] TAFELN_X = {-3, 3};
    private static final int TAFEL_VON = 3;
    private static final int TAFEL_BIS = 6;
    private static final int KUGEL_R = 5;
    private static final int KUGEL_R2 = 6;
    private static final int KUGEL_UNTEN = 7;

    private Vorderzone() {
    }

    /**
     * Order matters: emporenboden precedes treppenhaus, whose hole and top step at y 4 replace
     * floor cells, and waende precedes the builders that set doors and signs into its walls.
     */
    static void bauen(HallenPlan plan) {
        emporenboden(plan);
        waende(plan);
        damen(plan);
        behindertenWc(plan);
        herren(plan);
        vorraum(plan);
        glaswand(plan);
        treppenhaus(plan);
        empore(plan);
    }

    private static void emporenboden(HallenPlan plan) {
        int y = AUF_EMPORE - 1;
        plan.fuelle(-INNEN, INNEN, y, y, 1, GLASWAND_R, Bauteile.PROFILHOLZ);
    }

    private static void waende(HallenPlan plan) {
        BlockState putz = Bauteile.WEISSER_PUTZ;
        BlockState fliesen = Bauteile.WC_INNENWAND;

        // The left partition at x -3 runs the full depth. The right one at x 3 stops at r 6, where
        // the cross wall turns toward x 9, leaving r 7 to 9 for the stairwell.
        plan.fuelle(WAND_LINKS, WAND_LINKS, 0, EG_OBEN, 1, 9, putz);
        plan.fuelle(WAND_RECHTS, WAND_RECHTS, 0, EG_OBEN, 1, WAND_RECHTS_BIS, putz);
        plan.fuelle(-INNEN, WAND_LINKS, 0, EG_OBEN, GLASWAND_R, GLASWAND_R, putz);
        // Tiled cross wall at r 5 splits the left side into the cubicle room in front and the room
        // behind, whose door is at r 7.
        plan.fuelle(-INNEN, LINKS_BIS, 0, EG_OBEN, TRENNWAND_LINKS_R, TRENNWAND_LINKS_R, fliesen);
        plan.fuelle(RECHTS_VON, INNEN, 0, EG_OBEN, WAND_RECHTS_BIS, WAND_RECHTS_BIS, putz);

        // The left outer wall skips r 5, because the cross wall already reaches x -9 there.
        plan.fuelle(-INNEN, -INNEN, 0, EG_OBEN, 1, GANG_R, fliesen);
        plan.fuelle(-INNEN, -INNEN, 0, EG_OBEN, TRENNWAND_RECHTS_R, 9, fliesen);
        plan.fuelle(INNEN, INNEN, 0, EG_OBEN, 1, TRENNWAND_LINKS_R, fliesen);

        // Tile row at r 1 above the toilets, y 2 and 3; the loop below opens it again in each
        // cubicle column.
        plan.fuelle(LINKS_VON, LINKS_BIS, SCHILD_Y, EG_OBEN, KLO_R, KLO_R, fliesen);
        plan.fuelle(RECHTS_VON, RECHTS_BIS, SCHILD_Y, EG_OBEN, KLO_R, KLO_R, fliesen);

        BlockState blumen = Bauteile.blick(Bauteile.FENSTERKASTEN, Direction.SOUTH);
        // For each column: glass at r 0, y 2 to 3; the r 1 tiles of that column cleared; a box
        // placed at r -1, y 1.
        for (int[] kabinen : new int[][]{KABINEN_DAMEN, KABINEN_HERREN}) {
            for (int x : kabinen) {
                plan.fuelle(x, x, SCHILD_Y, EG_OBEN, 0, 0, Bauteile.GLASWAND);
                plan.luft(x, x, SCHILD_Y, EG_OBEN, KABINE_OBEN, KABINE_OBEN);
                plan.setze(x, KABINE_OBEN, -1, blumen);
            }
        }

        BlockState boden = Bauteile.WC_BODEN;
        // Floor tiles at y -1; the left side skips r 5 under its cross wall, and the right side
        // ends at r 5 before its cross wall at r 6.
        plan.fuelle(LINKS_VON, LINKS_BIS, -1, -1, 1, 4, boden);
        plan.fuelle(LINKS_VON, LINKS_BIS, -1, -1, 6, 9, boden);
        plan.fuelle(RECHTS_VON, RECHTS_BIS, -1, -1, 1, 5, boden);
    }

    private static void damen(HallenPlan plan) {
        // Door in the left partition at r 3, with its sign in the wall block two above it.
        plan.tuer(WAND_LINKS, 0, WC_TUER_R, Bauteile.WEISSE_TUER, Direction.WEST, DoorHingeSide.LEFT);
        plan.setze(WAND_LINKS, SCHILD_Y, WC_TUER_R, Bauteile.blick(Bauteile.WC_SCHILD_DAMEN, Direction.EAST));
        kabinen(plan, KABINEN_DAMEN);
        for (int x = LINKS_VON; x <= LINKS_VON + 1; x++) {
            waschtisch(plan, x, GANG_R, Direction.SOUTH);
        }
        plan.setze(LINKS_VON + 3, KABINE_OBEN, GANG_R,
                Bauteile.blick(Bauteile.HAENDETROCKNER, Direction.SOUTH));
        plan.setze(LINKS_VON + 3, 0, GANG_R, Bauteile.WC_PAPIERKORB);
        plan.setze(LINKS_VON + 2, EG_OBEN, GANG_R, Bauteile.WC_DECKENLEUCHTE);
    }

    private static void behindertenWc(HallenPlan plan) {
        plan.tuer(WAND_LINKS, 0, BWC_TUER_R, Bauteile.WEISSE_TUER, Direction.WEST, DoorHingeSide.LEFT);
        // This sign goes one block in front of the partition, at x -2, not into it.
        plan.setze(WAND_LINKS + 1, SCHILD_Y, BWC_TUER_R, Bauteile.blick(Bauteile.ROLLSTUHLSCHILD, Direction.EAST));
        // Toilet at the back at r 9; basin and dryer at r 6, just behind the cross wall.
        plan.setze(LINKS_VON, 0, BWC_TUER_R + 2, Bauteile.blick(Bauteile.TOILETTE, Direction.SOUTH));
        plan.setze(LINKS_VON + 1, KABINE_OBEN, BWC_TUER_R + 2,
                Bauteile.blick(Bauteile.HALTEGRIFF, Direction.SOUTH));
        waschtisch(plan, LINKS_VON, BWC_TUER_R - 1, Direction.NORTH);
        plan.setze(LINKS_VON + 2, KABINE_OBEN, BWC_TUER_R - 1,
                Bauteile.blick(Bauteile.HAENDETROCKNER, Direction.NORTH));
        plan.setze(LINKS_VON + 2, EG_OBEN, BWC_TUER_R, Bauteile.WC_DECKENLEUCHTE);
    }

    private static void herren(HallenPlan plan) {
        // First column minus one gives x 3, the right partition.
        plan.tuer(KABINEN_HERREN[0] - 1, 0, WC_TUER_R, Bauteile.WEISSE_TUER, Direction.EAST, DoorHingeSide.RIGHT);
        plan.setze(KABINEN_HERREN[0] - 1, SCHILD_Y, WC_TUER_R, Bauteile.blick(Bauteile.WC_SCHILD_HERREN, Direction.WEST));
        kabinen(plan, KABINEN_HERREN);
        // Urinals stand against the cross wall at r 5, x 4 to 7; basins follow at x 8 for r 4 and
        // 5.
        int urinalR = TRENNWAND_LINKS_R;
        BlockState urinal = Bauteile.blick(Bauteile.WC_URINAL, Direction.SOUTH);
        plan.fuelle(RECHTS_VON, RECHTS_VON + 3, 0, 0, urinalR, urinalR, urinal);
        for (int r = GANG_R; r <= urinalR; r++) {
            waschtisch(plan, RECHTS_VON + 4, r, Direction.WEST);
        }
        plan.setze(RECHTS_VON + 4, KABINE_OBEN, WC_TUER_R,
                Bauteile.blick(Bauteile.HAENDETROCKNER, Direction.WEST));
        plan.setze(RECHTS_VON + 2, EG_OBEN, GANG_R, Bauteile.WC_DECKENLEUCHTE);
    }

    /**
     * Places a toilet at r 1 and a door at r 2 in each column, with a light above the door.
     * Partitions go only between neighbours, at x - 1, y 0 and 1, with a side piece at r 1 and a
     * front piece at r 2. With {-8, -6, -4} they land at x -7 and -5.
     */
    private static void kabinen(HallenPlan plan, int[] spalten) {
        BlockState toilette = Bauteile.blick(Bauteile.TOILETTE, Direction.NORTH);
        BlockState trennwand = Bauteile.blick(Bauteile.WC_KABINENWAND, Direction.NORTH);
        BlockState front = Bauteile.blick(Bauteile.WC_KABINENWAND, Direction.EAST);
        for (int i = 0; i < spalten.length; i++) {
            int x = spalten[i];
            plan.setze(x, 0, KLO_R, toilette);
            // Only the last column gets a left hinge.
            DoorHingeSide scharnier = i == spalten.length - 1 ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT;
            plan.tuer(x, 0, KABINENTUER_R, Bauteile.WEISSE_TUER, Direction.SOUTH, scharnier);
            plan.setze(x, EG_OBEN, KABINENTUER_R, Bauteile.WC_DECKENLEUCHTE);
            if (i > 0) {
                plan.fuelle(x - 1, x - 1, 0, KABINE_OBEN, KLO_R, KLO_R, trennwand);
                plan.fuelle(x - 1, x - 1, 0, KABINE_OBEN, KABINENTUER_R, KABINENTUER_R, front);
            }
        }
    }

    /**
     * Basin at floor level with a mirror one block above it, both turned to the given direction.
     */
    private static void waschtisch(HallenPlan plan, int x, int r, Direction blick) {
        plan.setze(x, 0, r, Bauteile.blick(Bauteile.WC_WASCHTISCH, blick));
        plan.setze(x, KABINE_OBEN, r, Bauteile.blick(Bauteile.WC_SPIEGEL, blick));
    }

    private static void vorraum(HallenPlan plan) {
        // Coat rails on both sides of the entrance passage, at x -2 and 2, facing inward.
        for (int r = GARDEROBE_VON; r <= GARDEROBE_BIS; r++) {
            plan.setze(WAND_LINKS + 1, KABINE_OBEN, r, Bauteile.blick(Bauteile.GARDEROBE, Direction.EAST));
            plan.setze(WAND_RECHTS - 1, KABINE_OBEN, r, Bauteile.blick(Bauteile.GARDEROBE, Direction.WEST));
        }
        for (int r : VORRAUM_LEUCHTEN_R) {
            plan.setze(0, EG_OBEN, r, Bauteile.DECKENLEUCHTE);
        }
        plan.setze(WAND_RECHTS - 1, KABINE_OBEN, KLO_R,
                Bauteile.blick(Bauteile.FEUERLOESCHER, Direction.WEST));
    }

    private static void glaswand(HallenPlan plan) {
        // Row r 10 ends up as plaster x -9..-3 from waende, glass -2, upright frame -1, doors 0
        // and 1, frame 2, glass 3..9.
        plan.fuelle(WAND_LINKS + 1, WAND_LINKS + 1, 0, EG_OBEN, GLASWAND_R, GLASWAND_R, Bauteile.GLASWAND);
        plan.fuelle(WAND_RECHTS, ANKUNFT_X, 0, EG_OBEN, GLASWAND_R, GLASWAND_R, Bauteile.GLASWAND);

        plan.fuelle(WAND_LINKS + 2, WAND_LINKS + 2, 0, EG_OBEN, GLASWAND_R, GLASWAND_R, senkrecht(Bauteile.RAHMENHOLZ));
        plan.fuelle(WAND_RECHTS - 1, WAND_RECHTS - 1, 0, EG_OBEN, GLASWAND_R, GLASWAND_R, senkrecht(Bauteile.RAHMENHOLZ));

        // Opposite hinges pair the two doors into one double door. Doors fill y 0 and 1, so y 2
        // takes a horizontal frame and y 3 glass.
        plan.tuer(0, 0, GLASWAND_R, Bauteile.GLASTUER, Direction.NORTH, DoorHingeSide.LEFT);
        plan.tuer(1, 0, GLASWAND_R, Bauteile.GLASTUER, Direction.NORTH, DoorHingeSide.RIGHT);

        plan.fuelle(0, 1, SCHILD_Y, SCHILD_Y, GLASWAND_R, GLASWAND_R, quer(Bauteile.RAHMENHOLZ));
        plan.fuelle(0, 1, EG_OBEN, EG_OBEN, GLASWAND_R, GLASWAND_R, Bauteile.GLASWAND);
    }

    private static void treppenhaus(HallenPlan plan) {
        BlockState stufe = Bauteile.treppe(Bauteile.PROFILHOLZ_TREPPE, Direction.WEST);
        BlockState putz = Bauteile.WEISSER_PUTZ;

        // Downward flight first: fill, then air, then steps. The upward fill that follows lands
        // right on top of this air.
        for (int[] f : HINAB_FUELLUNG) {
            plan.fuelle(f[0], f[0], f[1], f[2], TREPPE_R, TREPPE_R, putz);
        }
        for (int[] l : HINAB_LUFT) {
            plan.luft(l[0], l[0], l[1], l[2], TREPPE_R, TREPPE_R);
        }
        for (int[] s : HINAB) {
            plan.setze(s[0], s[1], TREPPE_R, stufe);
        }

        // Clears the landing at x 9, y -6 to -3, over r 8 and 9.
        plan.luft(ANKUNFT_X, ANKUNFT_X, -6, -EG_OBEN, ANKUNFT_R, TREPPE_R);
        for (int[] f : HINAUF_FUELLUNG) {
            plan.fuelle(f[0], f[0], f[1], f[2], TREPPE_R, TREPPE_R, putz);
        }
        for (int[] s : HINAUF) {
            plan.setze(s[0], s[1], TREPPE_R, stufe);
        }
        // Opens the gallery floor over the steps at x 5 to 7; the step at x 4 already sits in the
        // floor layer.
        plan.luft(5, 7, LOCH_VON - 1, LOCH_VON - 1, TREPPE_R, TREPPE_R);

        BlockState gelaender = Bauteile.EMPORENGELAENDER;
        // Railing along r 8 from x 5 to 8, plus x 8 at r 9, bounds the hole; the x 4 end stays
        // open where the stair arrives.
        plan.fuelle(LOCH_VON, GELAENDER_HALB, AUF_EMPORE, AUF_EMPORE, TREPPE_R - 1, TREPPE_R - 1, gelaender);
        plan.setze(GELAENDER_HALB, AUF_EMPORE, TREPPE_R, gelaender);

        plan.setze(ANKUNFT_X, EG_OBEN, TREPPE_R - 1, Bauteile.blick(Bauteile.WANDLEUCHTE, Direction.WEST));
        plan.setze(LOCH_VON, EG_OBEN, BWC_TUER_R, Bauteile.blick(Bauteile.WANDLEUCHTE, Direction.NORTH));
        // Light in the top cell of the cleared landing.
        plan.setze(ANKUNFT_X, -EG_OBEN, TREPPE_R, Bauteile.DECKENLEUCHTE);
    }

    private static void empore(HallenPlan plan) {
        // Railing above the glass wall row, x -8 to 8.
        plan.fuelle(-GELAENDER_HALB, GELAENDER_HALB, AUF_EMPORE, AUF_EMPORE, GLASWAND_R, GLASWAND_R, Bauteile.EMPORENGELAENDER);

        BlockState tafel = Bauteile.blick(Bauteile.TAFEL, Direction.NORTH);
        BlockState stuhlLinks = Bauteile.blick(Bauteile.STUHL, Direction.EAST);
        BlockState stuhlRechts = Bauteile.blick(Bauteile.STUHL, Direction.WEST);

        int y = AUF_EMPORE;
        for (int x : TAFELN_X) {
            plan.fuelle(x, x, y, y, TAFEL_VON, TAFEL_BIS, tafel);
            plan.fuelle(x - 1, x - 1, y, y, TAFEL_VON, TAFEL_BIS, stuhlLinks);
            plan.fuelle(x + 1, x + 1, y, y, TAFEL_VON, TAFEL_BIS, stuhlRechts);

            // Gives +1 for the left table and -1 for the right. For x -3, lamps go to (-2, 9, 5),
            // (-4, 8, 5) and (-3, 7, 6), so the lamp toward the middle hangs highest.
            int zurMitte = -Integer.signum(x);
            kugel(plan, x + zurMitte, 9, KUGEL_R);
            kugel(plan, x - zurMitte, 8, KUGEL_R);
            kugel(plan, x, KUGEL_UNTEN, KUGEL_R2);
        }
    }

    /**
     * Chain runs from y + 1 up to, but excluding, Hallenmasse.decke(x); if that is at most y + 1,
     * no chain is set.
     */
    private static void kugel(HallenPlan plan, int x, int y, int r) {
        plan.setze(x, y, r, Bauteile.KUGELLEUCHTE);
        BlockState kette = senkrecht(Bauteile.KETTE);
        for (int k = y + 1; k < Hallenmasse.decke(x); k++) {
            plan.setze(x, k, r, kette);
        }
    }

    /**
     * quer turns a block's axis to X and senkrecht to Y; frames and chains use them.
     */
    private static BlockState quer(BlockState s) {
        return Bauteile.achse(s, Direction.Axis.X);
    }

    private static BlockState senkrecht(BlockState s) {
        return Bauteile.achse(s, Direction.Axis.Y);
    }
}
