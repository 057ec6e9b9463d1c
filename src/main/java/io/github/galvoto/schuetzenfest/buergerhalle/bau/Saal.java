/*
 * Furnishes the hall's interior by placing blocks from Bauteile into the shared HallenPlan, using
 * x across the hall, y for height and r for the row counted from the front. bauen runs the bar,
 * standing tables, long tables, rear wall, side walls and hanging lamps in sequence. Apart from
 * the plan, the helpers share only the static layout constants, plus Hallenmasse for the truss
 * rows and the ceiling height per column. Pieces on a side wall sit at x = ±INNEN and face inward
 * through zurMitte.
 */
package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die Einrichtung des Saals: Theke, Stehtische, Langtafeln, die Rückwand mit
 * Vitrinen und Vorhang, Heizkörper, Wandleuchten und Bilder an den
 * Längswänden und die Kugelleuchten an Ketten.
 */
final class Saal {

    private Saal() {
    }

    /**
     * INNEN is the column just inside each side wall, so x = ±9 carries every wall-mounted piece;
     * LETZTE is the row in front of the rear wall.
     */
    private static final int INNEN = 9;
    private static final int LETZTE = 29;

    /**
     * Multiplying a side by INNEN picks the wall column (-9 or 9), and zurMitte turns the same
     * value into an inward facing.
     */
    private static final int[] SEITEN = {-1, 1};

    // --- Theke an der linken Wand ---------------------------------------
    private static final int TRESEN_X = -6;
    private static final int HOCKER_X = -5;
    private static final int THEKE_VON = 11;
    private static final int THEKE_BIS = 15;
    private static final int THEKE_ECKE = 16;
    private static final int ZAPF_R = 12;
    private static final int BORD_Y = 3;

    /**
     * VOGEL_R must match the row the bird is placed at in theke (THEKE_VON + 2 = 13), or waende
     * would put a wall lamp next to it.
     */
    private static final int VOGEL_Y = 3;
    private static final int VOGEL_R = 13;

    // --- Stehtische -----------------------------------------------------
    private static final int STEHTISCH_X = -3;
    private static final int[] STEHTISCH_R = {12, 15};

    // --- Langtafeln -----------------------------------------------------
    private static final int TAFEL_INNEN = 3;
    private static final int TAFEL_AUSSEN = 7;
    private static final int VORN_VON = 13;
    private static final int VORN_BIS = 17;
    private static final int HINTEN_VON = 20;
    private static final int HINTEN_BIS = 25;

    // --- Rückwand mit Vorhang -------------------------------------------
    private static final int[] VORHANG_X = {-3, 4};
    private static final int VORHANG_OBEN = 3;

    // --- Heizkörper und Wandleuchten an den Längswänden -----------------
    private static final int FENSTER_VON = 13;
    private static final int FENSTER_BIS = 27;
    private static final int ANBAUTUER_R = 17;
    private static final int LEUCHTE_Y = 3;

    // --- Wandbilder und Feuerlöscher ------------------------------------
    private static final int BILD_Y = 2;
    private static final int LOESCHER_Y = 1;

    // --- Kugelleuchten ---------------------------------------------------
    private static final int KUGEL_UNTEN = 4;
    /** Je Gruppe: x der Mitte, Reihe der beiden äußeren Kugeln, Reihe der mittleren. */
    private static final int[][] GRUPPEN = {
            {-4, FENSTER_VON, FENSTER_VON + 1},
            {5, FENSTER_VON, FENSTER_VON + 1},
            {-5, FENSTER_VON + 6, FENSTER_VON + 5},
            {5, FENSTER_VON + 6, FENSTER_VON + 5},
            {-5, FENSTER_VON + 12, FENSTER_VON + 13},
            {5, FENSTER_VON + 12, FENSTER_VON + 13},
            {0, FENSTER_VON + 1, FENSTER_VON + 2},
            {0, FENSTER_VON + 9, FENSTER_VON + 8},
            {0, FENSTER_VON + 13, FENSTER_VON + 14},
    };

    static void bauen(HallenPlan plan) {
        theke(plan);
        stehtische(plan);
        tafeln(plan);
        rueckwand(plan);
        waende(plan);
        kugelleuchten(plan);
    }

    // --- Die Theke: Regal, Tresen, Zapfanlage ---------------------------

    private static void theke(HallenPlan plan) {
        // Das Regal an der Wand, darüber der Schützenvogel.
        plan.fuelle(-INNEN, -INNEN, 0, 1, THEKE_VON, THEKE_BIS,
                Bauteile.blick(Bauteile.THEKENREGAL, Direction.EAST));
        plan.setze(-INNEN, VOGEL_Y, THEKE_VON + 2,
                Bauteile.blick(Bauteile.SCHUETZENVOGEL, Direction.EAST));

        BlockState tresen = Bauteile.blick(Bauteile.KLINKERTHEKE, Direction.EAST);
        plan.fuelle(TRESEN_X, TRESEN_X, 0, 0, THEKE_VON, THEKE_BIS, tresen);
        // The corner piece closes the counter at row 16, one row past the straight run of rows 11
        // to 15.
        plan.setze(TRESEN_X, 0, THEKE_ECKE, Bauteile.blick(Bauteile.KLINKERTHEKE_ECKE, Direction.EAST));
        // Die Zapfanlage steht auf dem Tresen.
        plan.setze(TRESEN_X, 1, ZAPF_R, Bauteile.blick(Bauteile.ZAPFANLAGE, Direction.EAST));
        BlockState pfosten = Bauteile.blick(Bauteile.THEKENPFOSTEN, Direction.EAST);
        // Posts at rows 11 and 16, on heights 1 and 2, hold the shelf at BORD_Y = 3, which spans
        // the same rows 11 to 16.
        plan.fuelle(TRESEN_X, TRESEN_X, 1, 2, THEKE_VON, THEKE_VON, pfosten);
        plan.fuelle(TRESEN_X, TRESEN_X, 1, 2, THEKE_ECKE, THEKE_ECKE, pfosten);
        BlockState bord = Bauteile.blick(Bauteile.THEKENBORD, Direction.EAST);
        plan.fuelle(TRESEN_X, TRESEN_X, BORD_Y, BORD_Y, THEKE_VON, THEKE_ECKE, bord);

        // Stools at x = -5 face west, toward the counter at x = -6.
        BlockState hocker = Bauteile.blick(Bauteile.BARHOCKER, Direction.WEST);
        plan.fuelle(HOCKER_X, HOCKER_X, 0, 0, THEKE_VON, THEKE_BIS, hocker);
    }

    // --- Stehtische -----------------------------------------------------

    private static void stehtische(HallenPlan plan) {
        for (int r : STEHTISCH_R) {
            plan.setze(STEHTISCH_X, 0, r, Bauteile.STEHTISCH_HUSSE);
        }
    }

    // --- Langtafeln mit Stühlen -----------------------------------------

    private static void tafeln(HallenPlan plan) {
        // The front block is only built on the right (x = 3 and 7, rows 13 to 17), leaving the
        // left front for the bar and standing tables; the rear block, rows 20 to 25, gets x = ±3
        // and ±7.
        for (int x : new int[] {TAFEL_INNEN, TAFEL_AUSSEN}) {
            tafel(plan, x, VORN_VON, VORN_BIS);
            tafel(plan, x, HINTEN_VON, HINTEN_BIS);
            tafel(plan, -x, HINTEN_VON, HINTEN_BIS);
        }
    }

    /**
     * Each table takes three columns: the table at x with a row of chairs at x - 1 and x + 1, over
     * rows von to bis inclusive.
     */
    private static void tafel(HallenPlan plan, int x, int von, int bis) {
        plan.fuelle(x, x, 0, 0, von, bis, Bauteile.blick(Bauteile.TAFEL, Direction.NORTH));
        // Stühle zu beiden Seiten, zur Tafel gewandt.
        plan.fuelle(x - 1, x - 1, 0, 0, von, bis, Bauteile.blick(Bauteile.STUHL, Direction.EAST));
        plan.fuelle(x + 1, x + 1, 0, 0, von, bis, Bauteile.blick(Bauteile.STUHL, Direction.WEST));
    }

    // --- Rückwand: Königsvitrinen und Vorhang ---------------------------

    private static void rueckwand(HallenPlan plan) {
        for (int seite : SEITEN) {
            // Side -1 puts a vitrine at x = -9 facing east, side 1 at x = 9 facing west, both at
            // row 29.
            plan.setze(seite * INNEN, 0, LETZTE, Bauteile.blick(Bauteile.KOENIGSVITRINE, zurMitte(seite)));
        }

        BlockState vorhang = Bauteile.blick(Bauteile.VORHANG, Direction.SOUTH);
        // Two curtain columns at x = -3 and x = 4 rise from y = 0 to 3 along the rear wall.
        for (int x : VORHANG_X) {
            plan.fuelle(x, x, 0, VORHANG_OBEN, LETZTE, LETZTE, vorhang);
        }
    }

    // --- Heizkörper, Wandleuchten, Bilder und Feuerlöscher --------------

    private static void waende(HallenPlan plan) {
        for (int seite : SEITEN) {
            int x = seite * INNEN;
            Direction blick = zurMitte(seite);
            BlockState heizkoerper = Bauteile.blick(Bauteile.HEIZKOERPER, blick);
            for (int r = FENSTER_VON; r <= FENSTER_BIS; r++) {
                // Heaters fill rows 13 to 27 except truss rows; on the left wall they start only
                // after row 20, keeping the bar stretch clear.
                if (Hallenmasse.binder(r) || (seite < 0 && r <= 20)) {
                    continue;
                }
                plan.setze(x, 0, r, heizkoerper);
            }
            BlockState leuchte = Bauteile.blick(Bauteile.WANDLEUCHTE, blick);
            for (int r : Hallenmasse.BINDER) {
                // Links bleibt der Platz um den Schützenvogel frei.
                boolean vogel = seite < 0 && Math.abs(r - VOGEL_R) <= 1;
                // Lamps go only on truss rows from row 11 back; on the left, truss rows 12 to 14
                // are also skipped around the bird.
                if (r >= THEKE_VON && !vogel) {
                    plan.setze(x, LEUCHTE_Y, r, leuchte);
                }
            }
        }

        // Wandbilder und Feuerlöscher an den Längswänden.
        plan.setze(INNEN, BILD_Y, THEKE_VON, wandbild(0, Direction.WEST));
        plan.setze(-INNEN, BILD_Y, HINTEN_BIS - 1, wandbild(1, Direction.EAST));
        plan.setze(INNEN, BILD_Y, HINTEN_BIS - 1, wandbild(0, Direction.WEST));
        plan.setze(-INNEN, LOESCHER_Y, THEKE_BIS + 1, Bauteile.blick(Bauteile.FEUERLOESCHER, Direction.EAST));
        plan.setze(INNEN, LOESCHER_Y, LETZTE - 1, Bauteile.blick(Bauteile.FEUERLOESCHER, Direction.WEST));
    }

    // --- Die Kugelleuchten an Ketten ------------------------------------

    private static void kugelleuchten(HallenPlan plan) {
        // Index i rotates the heights: group 0 hangs its outer lamps at y = 4 and 5 and its middle
        // one at 6, group 1 at 5, 6 and 4, group 2 at 6, 4 and 5.
        for (int i = 0; i < GRUPPEN.length; i++) {
            int[] g = GRUPPEN[i];
            // Die Höhen der drei Kugeln wechseln reihum von Gruppe zu Gruppe.
            kugel(plan, g[0] - 1, g[1], KUGEL_UNTEN + i % 3);
            kugel(plan, g[0] + 1, g[1], KUGEL_UNTEN + (i + 1) % 3);
            kugel(plan, g[0], g[2], KUGEL_UNTEN + (i + 2) % 3);
        }
    }

    /**
     * The chain fills from just above the lamp up to one below decke(x); if y + 1 already reaches
     * that height, no chain is placed.
     */
    private static void kugel(HallenPlan plan, int x, int r, int y) {
        plan.setze(x, y, r, Bauteile.KUGELLEUCHTE);
        BlockState kette = Bauteile.achse(Bauteile.KETTE, Direction.Axis.Y);
        for (int k = y + 1; k < Hallenmasse.decke(x); k++) {
            plan.setze(x, k, r, kette);
        }
    }

    /**
     * Side -1 (left wall) faces east and side 1 faces west, so wall pieces look into the hall.
     */
    private static Direction zurMitte(int seite) {
        return seite < 0 ? Direction.EAST : Direction.WEST;
    }

    /**
     * The motif number goes into the block's "motiv" property before the facing is applied.
     */
    private static BlockState wandbild(int motiv, Direction blick) {
        return Bauteile.blick(Bauteile.zahl(Bauteile.WANDBILD, "motiv", motiv), blick);
    }
}
