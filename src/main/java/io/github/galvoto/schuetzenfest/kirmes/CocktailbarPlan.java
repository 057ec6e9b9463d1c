package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.festplatz.Bauplan.Art.*;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Bauplan der Cocktailbar: Pfosten und Bambuswände, Theke mit Hockern,
 * Buffet mit Regalen und Neon, zweistufiges Strohdach, geschwungenes Schild,
 * zwei Lichterpalmen und Fackeln vorn.
 *
 * Koordinaten hier sind Plan-lokal (x quer, y nach oben, z von vorn nach hinten).
 */
public final class CocktailbarPlan {

    /**
     * Columns 0 to 12. Palms use 0 and 12, posts and walls 1 and 11, and MITTE is 6.
     */
    public static final int BREITE = 13;
    public static final int TIEFE = 4;
    public static final int HOEHE = 6;

    // --- Spanten ------------------------------------------------------------

    /** Die Spalten der Pfosten und Seitenwände. */
    public static final int LINKS = 1;
    public static final int RECHTS = BREITE - 2;
    public static final int MITTE = BREITE / 2;

    // --- Palmen -------------------------------------------------------------

    public static final int[] PALMEN_X = {0, BREITE - 1};
    public static final int PALMEN_Z = 0;
    public static final int STAMM_HOEHE = 5;
    /**
     * Six palm segments on heights 0 to 5. STAMM_HOEHE 5 is the trunk top used by the crown
     * lights.
     */
    public static final int PALME_TEILE = 6;

    // --- Stühle -------------------------------------------------------------

    public static final int HOCKER_Z = 0;
    /** Die Hocker vor der Theke. */
    public static final int[] HOCKER_X = {MITTE - 3, MITTE - 1, MITTE + 1, MITTE + 3};

    // --- Innenhof -----------------------------------------------------------

    /** Reihe der Theke. */
    public static final int THEKE_Z = 1;
    /**
     * The waiter shares the buffet row, so the buffet leaves MITTE free.
     */
    public static final int KELLNER_Z = TIEFE - 2;
    /** Reihe von Buffet und Regalen vor der Rückwand. */
    public static final int BUFFET_Z = TIEFE - 2;
    public static final int WAND_Z = TIEFE - 1;
    public static final int WANDHOEHE = 3;
    public static final int DACH_Y = 3;
    public static final int DACH_STUFEN = 2;

    // --- Schild -------------------------------------------------------------

    public static final int NEON_TEILE = 3;
    /**
     * Neon occupies columns 5, 6 and 7 with part numbers 0 to 2.
     */
    public static final int NEON_VON = MITTE - 1;
    public static final int SCHILD_Y = 4;
    public static final int SCHILD_VON = LINKS;
    /**
     * 11 columns (1 to 11) times 2 rows gives 22 parts. This must match the 0..21 range of
     * CocktailbarSchildBlock.TEIL.
     */
    public static final int SCHILD_SPALTEN = BREITE - 2;
    public static final int SCHILD_REIHEN = 2;
    public static final int SCHILD_TEILE = SCHILD_REIHEN * SCHILD_SPALTEN;
    /**
     * Heights of the top edge above SCHILD_Y in blocks: 1.6 at the sides, 1.8 at the centre, plus
     * up to 0.2 of wave.
     */
    public static final double SCHILD_SEITE = 1.6;
    public static final double SCHILD_MITTE = 1.8;
    public static final double SCHILD_WELLE = 0.2;
    public static final int WELLEN = 7;

    private CocktailbarPlan() {}

    /**
     * Die geschwungene Oberkante des Schilds: ein Bogen, zur Mitte höher, mit Wellen
     * darauf. Parameter {@code x} in Blöcken ab dem linken Schildrand.
     */
    public static double schildOberkante(double x) {
        // t is -1 at the left edge, 0 at the middle and 1 at the right. x = 0 gives 4 + 1.6 + 0 =
        // 5.6, and x = 5.5 gives 4 + 1.8 + 0.2 = 6.0.
        double t = (x - SCHILD_SPALTEN / 2.0) / (SCHILD_SPALTEN / 2.0);
        double bogen = SCHILD_SEITE + (SCHILD_MITTE - SCHILD_SEITE) * (1 - t * t);
        double welle = SCHILD_WELLE * Math.abs(Math.sin(WELLEN * Math.PI * x / SCHILD_SPALTEN));
        return SCHILD_Y + bogen + welle;
    }

    /** Wie weit das Palmensegment {@code teil} zur Seite kippt (Pixel). */
    public static double palmenVersatz(double teil) {
        // Grows quadratically: segment 2 gives 1 px, segment 4.5 gives 5.06 px.
        return 0.25 * teil * teil;
    }

    /** Stammdurchmesser in Pixeln bei Segment {@code teil}: nach oben dünner. */
    public static int stammDicke(int teil) {
        // 6 px for segments 0 and 1, 5 px for 2 and 3, and 4 px above.
        return teil < 2 ? 6 : teil < 4 ? 5 : 4;
    }

    // --- Dekorationsmatrizen ------------------------------------------------

    /** Die Thekenteile von links nach rechts. */
    static final Bauplan.Art[] THEKE = {
        COCKTAIL_FRUECHTE, COCKTAIL_THEKE, COCKTAIL_EISWANNE,
        COCKTAIL_THEKE, COCKTAIL_THEKE, COCKTAIL_THEKE, COCKTAIL_EISWANNE, COCKTAIL_THEKE, COCKTAIL_FRUECHTE,
    };

    /** Die Buffetteile von links nach rechts; der Platz in der Mitte bleibt für den Kellner frei. */
    static final Bauplan.Art[] BUFFET = {
        COCKTAIL_KUEHLSCHRANK, COCKTAIL_KUEHLSCHRANK, COCKTAIL_UNTERSCHRANK, COCKTAIL_UNTERSCHRANK,
        COCKTAIL_UNTERSCHRANK, COCKTAIL_UNTERSCHRANK, WERTMARKENKASSE, COCKTAIL_KUEHLSCHRANK,
        COCKTAIL_KUEHLSCHRANK,
    };

    public static Bauplan cocktailbar() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);

        // Pfosten vorn, Bambuswände an den Seiten und hinten
        for (int y = 0; y < WANDHOEHE; y++) {
            // Posts stand in row 1 beside the counter. The side walls fill rows 2 and 3.
            p.setze(LINKS, y, 1, COCKTAIL_PFOSTEN);
            p.setze(RECHTS, y, 1, COCKTAIL_PFOSTEN);
            for (int z = 2; z < TIEFE; z++) {
                p.setze(LINKS, y, z, COCKTAIL_BAMBUSWAND);
                p.setze(RECHTS, y, z, COCKTAIL_BAMBUSWAND);
            }
            for (int x = LINKS + 1; x < RECHTS; x++) {
                p.setze(x, y, WAND_Z, COCKTAIL_BAMBUSWAND);
            }
        }

        // Die Tiki-Masken außen an den Seitenwänden
        p.setze(0, 1, KELLNER_Z, Bauplan.Art.COCKTAIL_TIKIMASKE, Bauplan.Richtung.LINKS);
        p.setze(BREITE - 1, 1, KELLNER_Z, Bauplan.Art.COCKTAIL_TIKIMASKE, Bauplan.Richtung.RECHTS);

        // Theke mit Hockern; dahinter in der Mitte der Kellner
        for (int i = 0; i < THEKE.length; i++) {
            // The 9 counter parts fill columns 2 to 10, exactly between the posts.
            p.setze(LINKS + 1 + i, 0, THEKE_Z, THEKE[i], Bauplan.Richtung.HIN);
        }
        for (int x : HOCKER_X) {
            p.setze(x, 0, HOCKER_Z, Bauplan.Art.COCKTAIL_HOCKER, Bauplan.Richtung.WEG);
        }
        p.stelle(MITTE, 0, KELLNER_Z, "schuetzenfest:kellner");

        // Buffet mit Regalen; oben in der Mitte das Neon
        for (int i = 0; i < BUFFET.length; i++) {
            int x = LINKS + 1 + i;
            // Entry 4 of BUFFET lands on MITTE and is skipped. Row 2 above it still gets neon.
            if (x != MITTE) {
                p.setze(x, 0, BUFFET_Z, BUFFET[i], Bauplan.Richtung.HIN);
                p.setze(x, 1, BUFFET_Z, Bauplan.Art.COCKTAIL_REGAL, Bauplan.Richtung.HIN);
            }
            if (x >= NEON_VON && x < NEON_VON + NEON_TEILE) {
                p.setze(x, 2, BUFFET_Z, new Bauplan.Teil(Bauplan.Art.COCKTAIL_NEON,
                        Bauplan.Richtung.HIN, null, x - NEON_VON));
            } else {
                p.setze(x, 2, BUFFET_Z, Bauplan.Art.COCKTAIL_REGAL, Bauplan.Richtung.HIN);
            }
        }

        // Das Strohdach in zwei Stufen, jede nach innen eingerückt
        for (int stufe = 0; stufe < DACH_STUFEN; stufe++) {
            // Step 0 covers columns 1 to 11 and rows 0 to 3 at height 3. Step 1 covers columns 2
            // to 10 and rows 1 to 2 at height 4, below the sign in row 0.
            for (int x = LINKS + stufe; x <= RECHTS - stufe; x++) {
                for (int z = stufe; z <= TIEFE - 1 - stufe; z++) {
                    p.setze(x, DACH_Y + stufe, z, COCKTAIL_STROHDACH);
                }
            }
        }

        // Das Leuchtschild, zweizeilig über der Front
        for (int reihe = 0; reihe < SCHILD_REIHEN; reihe++) {
            for (int spalte = 0; spalte < SCHILD_SPALTEN; spalte++) {
                // Part number is column + 11 * row, so 0 to 21.
                p.setze(SCHILD_VON + spalte, SCHILD_Y + reihe, 0, new Bauplan.Teil(
                        Bauplan.Art.COCKTAIL_SCHILD, Bauplan.Richtung.HIN, null,
                        spalte + SCHILD_SPALTEN * reihe));
            }
        }

        // Die Lichterpalmen, nach außen gerichtet
        for (int i = 0; i < PALMEN_X.length; i++) {
            Bauplan.Richtung aussen = i == 0 ? Bauplan.Richtung.LINKS : Bauplan.Richtung.RECHTS;
            for (int teil = 0; teil < PALME_TEILE; teil++) {
                // Segment number equals height, 0 to 5.
                p.setze(PALMEN_X[i], teil, PALMEN_Z, new Bauplan.Teil(
                        Bauplan.Art.COCKTAIL_PALME, aussen, null, teil));
            }
        }

        // Die Fackeln vorn an beiden Seiten: unteres und oberes Teil
        for (int x : new int[]{LINKS, RECHTS}) {
            p.setze(x, 0, 0, new Bauplan.Teil(Bauplan.Art.COCKTAIL_FACKEL, Bauplan.Richtung.HIN, null, 0));
            p.setze(x, 1, 0, new Bauplan.Teil(Bauplan.Art.COCKTAIL_FACKEL, Bauplan.Richtung.HIN, null, 1));
        }

        return p;
    }
}
