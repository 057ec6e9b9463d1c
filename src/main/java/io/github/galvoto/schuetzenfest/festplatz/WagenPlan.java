package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan.Art;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan.Richtung;

/**
 * Der Grundbauplan der Wagenstände: ein Wagen mit Blockwänden, Rädern, Deichsel und
 * Schindeldach. Als Verkaufswagen ist die Vorderseite zwischen Ecken und Radspalten offen,
 * darüber sitzt die Verkaufsklappe; hinten mittig bleibt eine Tür frei.
 */
public final class WagenPlan {
    private WagenPlan() {
    }

    // GRUNDMASSE
    public static final int BREITE = 11, HOEHE = 6, TIEFE = 5;

    // UNTERBAU
    public static final int LINKS = 1, RECHTS = 9;
    public static final int VORN = 1, HINTEN = 4;
    /**
     * The wheel columns sit at x = 2 and x = 8.
     */
    public static final int RADSPALTEN[] = {LINKS + 1, RECHTS - 1};

    // KABINE
    public static final int THEKE_VON = LINKS + 2, THEKE_BIS = RECHTS - 2;
    public static final int WANDHOEHE = 3;
    /**
     * x = 5 is the middle of the 0–10 width. The sign and the inner lantern use it too.
     */
    public static final int TUER_X = 5;

    /**
     * Das Grundgerüst eines Wagens, so groß wie {@link #BREITE}×{@link #HOEHE}×{@link #TIEFE}.
     *
     * @param schild  Das Schild vorn mittig am Dach.
     * @param verkauf {@code true}: Verkaufswagen mit offener Vorderseite, Verkaufsklappe über der Theke,
     *                Tür in der Rückwand, Laterne innen und Stehtischen;
     *                {@code false}: geschlossene Hülle.
     */
    static Bauplan grundwagen(Art schild) {
        // Without a flag, the wagon is always a sales wagon.
        return grundwagen(schild, true);
    }

    static Bauplan grundwagen(Art schild, boolean verkauf) {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);

        p.bodenUeberall();

        for (int y = 0; y < WANDHOEHE; y++) {
            for (int x = LINKS; x <= RECHTS; x++) {
                boolean ecke = x == LINKS || x == RECHTS;
                boolean radspalte = x == RADSPALTEN[0] || x == RADSPALTEN[1];
                // For a sales wagon the front row gets only x = 1, 2, 8 and 9, which leaves x =
                // 3–7 open as the counter.
                if (!verkauf || ecke || radspalte) {
                    // Vorderwand: beim Verkaufswagen nur Ecken und Radspalten.
                    if (radspalte && y == 0) {
                        // At y = 0 the wheel replaces the wall block in its column, front and
                        // back.
                        p.setze(x, 0, VORN, Art.WAGENRAD, Richtung.HIN);
                    } else {
                        p.setze(x, y, VORN, Art.BLOCKWAND, Richtung.RECHTS);
                    }
                }
                if (radspalte && y == 0) {
                    p.setze(x, 0, HINTEN, Art.WAGENRAD, Richtung.WEG);
                } else if (!verkauf || x != TUER_X || y >= 2) {
                    p.setze(x, y, HINTEN, Art.BLOCKWAND, Richtung.RECHTS);
                }
            }
            // Seitenwände.
            for (int z = VORN + 1; z < HINTEN; z++) {
                p.setze(LINKS, y, z, Art.BLOCKWAND, Richtung.WEG);
                p.setze(RECHTS, y, z, Art.BLOCKWAND, Richtung.WEG);
            }
        }

        // Deichsel links.
        p.setze(0, 0, VORN + 1, Art.DEICHSEL, Richtung.LINKS);

        // Satteldach aus Schindeln über die ganze Breite.
        for (int x = 0; x < BREITE; x++) {
            // The roof spans x = 0–10, one block past each side wall. Its eaves lie at z = 1 and
            // 4, the ridge at y = WANDHOEHE + 1 over z = 2 and 3.
            p.setze(x, WANDHOEHE, 1, Art.SCHINDELDACH, Richtung.WEG);
            p.setze(x, WANDHOEHE, 2, Art.SCHINDELN);
            p.setze(x, WANDHOEHE, 3, Art.SCHINDELN);
            p.setze(x, WANDHOEHE, 4, Art.SCHINDELDACH, Richtung.HIN);
            p.setze(x, WANDHOEHE + 1, 2, Art.SCHINDELDACH, Richtung.WEG);
            p.setze(x, WANDHOEHE + 1, 3, Art.SCHINDELDACH, Richtung.HIN);
        }

        // Das Schild mittig vorn am Dach.
        p.setze(TUER_X, WANDHOEHE + 1, 1, schild, Richtung.HIN);

        // Vorn: über der Theke die Verkaufsklappe, sonst Lichterkette.
        for (int x = LINKS; x <= RECHTS; x++) {
            if (verkauf && x >= THEKE_VON && x <= THEKE_BIS) {
                // z = 0 lies just in front of the front wall, level with its top row (y = 2).
                p.setze(x, WANDHOEHE - 1, 0, Art.VERKAUFSKLAPPE, Richtung.HIN);
            } else {
                p.setze(x, WANDHOEHE - 1, 0, Art.LICHTERKETTE_WAND, Richtung.HIN);
            }
        }

        // Laternen an beiden Seiten.
        p.setze(0, 2, 2, Art.LATERNE);
        p.setze(10, 2, 2, Art.LATERNE);
        if (verkauf) {
            // Laterne innen und Stehtische vorn an den Ecken.
            p.setze(5, 2, 3, Art.LATERNE);
            // The standing tables stand outside the walls, at the front corners x = 0 and 10, z =
            // 0.
            p.setze(0, 0, 0, Art.STEHTISCH);
            p.setze(10, 0, 0, Art.STEHTISCH);
        }

        return p;
    }

    /**
     * Der Imbisswagen, siehe {@link ImbissPlan}.
     */
    public static Bauplan imbisswagen() {
        return ImbissPlan.imbisswagen();
    }

    /** Der Bierwagen, siehe {@link BierwagenPlan}. */
    public static Bauplan bierwagen() {
        return BierwagenPlan.bierwagen();
    }
}
