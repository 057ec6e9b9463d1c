/*
 * Computes where the bar's lights sit in model pixels, what colour each one has and whether it
 * burns at a given time. The converters quer, hoehe and tiefe turn plan block coordinates from
 * CocktailbarPlan into pixels. plaetze uses them, together with schriftPunkte and stammMitte, to
 * build one Platz per light in a fixed group order. Platz.farbe forwards to farbe. leuchtet sends
 * the lettering through its own build-up and blink cycle in schrift, while every other group
 * borrows the timing of its matching RiesenradLichter group.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Die Lichter der Cocktailbar: Schriftzug, Schildbogen, Dachkante, Girlanden,
 * Pfosten, Theke und Palmen, jeweils mit Platz, Farbe und Takt. Die Schrift
 * baut sich Buchstabe für Buchstabe auf und blinkt dann; alle übrigen Gruppen
 * folgen der Riesenrad-Sequenz.
 */
public final class CocktailbarLampen {

    /**
     * Pixels per block; quer, hoehe and tiefe all scale block offsets by it.
     */
    static final float JE_BLOCK = 8.0F;
    static final float BODEN = 24.0F;

    private CocktailbarLampen() {}

    /**
     * Centres x on the plan width of 13 blocks, so quer(1.25) = (1.25 − 6.5) × 8 = −42 pixels.
     */
    static float quer(double bloecke) {
        return (float) ((bloecke - CocktailbarPlan.BREITE / 2.0) * JE_BLOCK);
    }

    static float hoehe(double bloecke) {
        return (float) (BODEN - bloecke * JE_BLOCK);
    }

    static float tiefe(double bloecke) {
        return (float) (bloecke * JE_BLOCK);
    }

    // --- Beschriftung -------------------------------------------------------

    /** Der Schriftzug über dem Schild, als Punktschrift aus Lichtern. */
    public static final String SCHRIFT = "COCKTAILS";

    /** Punktabstand in Pixeln. */
    public static final float PUNKT = 1.25F;

    /** Unterkante der Schrift über der unteren Schildreihe (Blöcke). */
    public static final double SCHRIFT_UNTEN = 0.22;

    // --- Lichterzahlen ------------------------------------------------------

    public static final int BOGEN_LICHTER = 22;
    public static final int DACH_LICHTER = 22;
    public static final int GIRLANDEN_BOEGEN = 5;
    public static final int GIRLANDE_JE_BOGEN = 6;
    /** Alle Bögen plus der Endpunkt des letzten. */
    public static final int GIRLANDE_LICHTER = GIRLANDEN_BOEGEN * GIRLANDE_JE_BOGEN + 1;
    /** Höhe der Girlanden-Aufhängung (Blöcke). */
    static final double GIRLANDE_HOEHE = 2.6;
    /**
     * Deepest sag of each garland arc below GIRLANDE_HOEHE, in blocks, reached halfway along the
     * arc.
     */
    static final double GIRLANDE_DURCHHANG = 0.35;

    public static final int PFOSTEN_LICHTER = 6;
    public static final int THEKE_LICHTER = 36;
    static final double THEKE_OBEN = 0.78125;
    static final double THEKE_UNTEN = 0.125;
    static final double THEKE_FRONT = 0.0625;
    public static final int SPIRALE_LICHTER = 15;
    static final double SPIRALE_JE_RUNDE = 4.5;
    public static final int KRONE_LICHTER = 8;
    /** Kronenradius (Blöcke). */
    static final double KRONE_RADIUS = 0.55;
    static final double KRONE_HOEHE = 5.2;

    /** Die Zeichen der Punktschrift (7×5), Spalten von links, Zeilen von oben. */
    static final Map<Character, String[]> ZEICHEN = Map.of(
            'C', new String[]{"01110", "10001", "10000", "10000", "10000", "10001", "01110"},
            'O', new String[]{"01110", "10001", "10001", "10001", "10001", "10001", "01110"},
            'K', new String[]{"10001", "10010", "10100", "11000", "10100", "10010", "10001"},
            'T', new String[]{"11111", "00100", "00100", "00100", "00100", "00100", "00100"},
            'A', new String[]{"01110", "10001", "10001", "11111", "10001", "10001", "10001"},
            'I', new String[]{"01110", "00100", "00100", "00100", "00100", "00100", "01110"},
            'L', new String[]{"10000", "10000", "10000", "10000", "10000", "10000", "11111"},
            'S', new String[]{"01111", "10000", "10000", "01110", "00001", "00001", "11110"}
    );

    /** Die Farben der Buchstaben, der Reihe nach. */
    private static final RiesenradLichter.Farbe[] SCHRIFT_FARBEN = {
            RiesenradLichter.Farbe.PINK, RiesenradLichter.Farbe.ORANGE, RiesenradLichter.Farbe.GELB,
            RiesenradLichter.Farbe.GRUEN, RiesenradLichter.Farbe.BLAU, RiesenradLichter.Farbe.VIOLETT,
            RiesenradLichter.Farbe.PINK, RiesenradLichter.Farbe.ORANGE, RiesenradLichter.Farbe.GELB
    };
    private static final RiesenradLichter.Farbe[] GIRLANDEN_FARBEN = {
            RiesenradLichter.Farbe.ROT, RiesenradLichter.Farbe.GELB, RiesenradLichter.Farbe.BLAU,
            RiesenradLichter.Farbe.GRUEN, RiesenradLichter.Farbe.ORANGE, RiesenradLichter.Farbe.PINK
    };

    /** Eine Gruppe der Barlichter — und die Riesenrad-Gruppe, deren Takt sie folgt. */
    public enum Gruppe {
        /**
         * There is no matching wheel group here because leuchtet sends the lettering to schrift
         * before entsprechung is ever consulted.
         */
        SCHRIFT(null),
        BOGEN(RiesenradLichter.Gruppe.FELGE),
        DACH(RiesenradLichter.Gruppe.FELGE),
        GIRLANDE(RiesenradLichter.Gruppe.SOCKEL),
        PFOSTEN(RiesenradLichter.Gruppe.BEIN),
        THEKE(RiesenradLichter.Gruppe.FELGE),
        PALME(RiesenradLichter.Gruppe.BEIN),
        KRONE(RiesenradLichter.Gruppe.SOCKEL);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /** Die Riesenrad-Gruppe, in deren Takt diese Gruppe leuchtet. */
        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /** Ein Lampenplatz mit Modellkoordinaten. */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

        /**
         * Joins group ordinal, place and index, which keeps the names of lights apart: garland
         * index 7 becomes l_3_0_7.
         */
        public String name() {
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return CocktailbarLampen.farbe(gruppe, index, platz);
        }
    }

    /** Die Punkte der Schrift: x, y und Nummer des Buchstabens. */
    public static List<float[]> schriftPunkte() {
        List<float[]> punkte = new ArrayList<>();
        // Each letter takes five dot columns plus one gap, minus the trailing gap: 9 × 6 − 1 = 53
        // columns. The text therefore starts at −53 × 1.25 / 2 = −33.125 and is centred on x = 0.
        float links = -(SCHRIFT.length() * 6 - 1) * PUNKT / 2F;
        // The top dot row sits seven rows above the text baseline: hoehe(4.22) − 8.75 = −9.76 −
        // 8.75 = −18.51.
        float oben = hoehe(CocktailbarPlan.SCHILD_Y + SCHRIFT_UNTEN) - 7 * PUNKT;
        for (int b = 0; b < SCHRIFT.length(); b++) {
            // Every character of SCHRIFT needs an entry in ZEICHEN.
            String[] zeichen = ZEICHEN.get(SCHRIFT.charAt(b));
            for (int zeile = 0; zeile < zeichen.length; zeile++) {
                for (int spalte = 0; spalte < zeichen[zeile].length(); spalte++) {
                    if (zeichen[zeile].charAt(spalte) != '1') {
                        continue;
                    }
                    // Dots sit at cell centres, hence the +0.5; the letter number travels as a
                    // float and is cast back to int in plaetze.
                    punkte.add(new float[]{
                            links + (b * 6 + spalte + 0.5F) * PUNKT,
                            oben + (zeile + 0.5F) * PUNKT,
                            b
                    });
                }
            }
        }
        return punkte;
    }

    /** Die Mitte eines Palmenstamms auf gegebener Höhe (Blockkoordinaten im Plan). */
    public static double[] stammMitte(int seite, double hoeheSegmente) {
        // Side 0 leans toward negative x, side 1 toward positive x.
        double richtung = seite == 0 ? -1.0 : 1.0;
        // The lean in blocks comes from the pixel offset of the segment half a block lower, never
        // below zero: at height 5 it is 0.25 × 4.5² / 16 ≈ 0.316.
        double versatz = CocktailbarPlan.palmenVersatz(Math.max(0.0, hoeheSegmente - 0.5)) / 16.0;
        return new double[]{CocktailbarPlan.PALMEN_X[seite] + 0.5 + richtung * versatz, 0.5};
    }

    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();

        // Die Schrift
        List<float[]> punkte = schriftPunkte();
        for (int i = 0; i < punkte.size(); i++) {
            float[] p = punkte.get(i);
            // The letter number becomes the place, so farbe and schrift work per letter while
            // index still numbers every dot.
            liste.add(new Platz(Gruppe.SCHRIFT, i, punkte.size(), (int) p[2],
                    p[0], p[1], tiefe(-0.06)));
        }

        // Die Lichter an Schildbogen und Dachkante
        for (int i = 0; i < BOGEN_LICHTER; i++) {
            // Two lights per sign column, measured from the left sign edge at LINKS: i = 0 gives x
            // = 0.25 and quer(1.25) = −42, placed 0.1 blocks under the wavy top edge.
            double x = 0.25 + i * 0.5;
            liste.add(new Platz(Gruppe.BOGEN, i, BOGEN_LICHTER, 0,
                    quer(1 + x), hoehe(CocktailbarPlan.schildOberkante(x) - 0.1), tiefe(-0.02)));
        }
        for (int i = 0; i < DACH_LICHTER; i++) {
            liste.add(new Platz(Gruppe.DACH, i, DACH_LICHTER, 0,
                    quer(1.25 + i * 0.5), hoehe(3.27), tiefe(-0.03)));
        }

        // Die Girlanden: fünf Bögen mit Durchhang
        int nummer = 0;
        double anfangX = 1.5;
        for (int i = 0; i < GIRLANDE_LICHTER; i++) {
            // Position within the current arc, from 0 to 5/6; the last light, i = 30, has t = 0
            // and closes the fifth arc at full height.
            double t = (i % GIRLANDE_JE_BOGEN) / (double) GIRLANDE_JE_BOGEN;
            // Parabola between the hanging points: at t = 0.5 (i % 6 = 3), y = 2.6 − 4 × 0.35 ×
            // 0.25 = 2.25.
            double y = GIRLANDE_HOEHE - 4 * GIRLANDE_DURCHHANG * t * (1 - t);
            // Each arc spans two blocks, so the 31 lights run from x = 1.5 to x = 11.5.
            double x = anfangX + i * 2.0 / GIRLANDE_JE_BOGEN;
            liste.add(new Platz(Gruppe.GIRLANDE, nummer++, GIRLANDE_LICHTER, 0,
                    quer(x), hoehe(y), tiefe(-0.12)));
        }

        // Die Lichter an den Pfosten
        for (int seite = 0; seite < 2; seite++) {
            // Centre of the post column, 1.5 on the left and 11.5 on the right; the side goes into
            // platz.
            double x = (seite == 0 ? CocktailbarPlan.LINKS : CocktailbarPlan.RECHTS) + 0.5;
            for (int i = 0; i < PFOSTEN_LICHTER; i++) {
                liste.add(new Platz(Gruppe.PFOSTEN, i, PFOSTEN_LICHTER, seite,
                        quer(x), hoehe(0.25 + i * 0.5), tiefe(1.1575)));
            }
        }

        // Die Theke: zwei Lichterreihen an der Front
        for (int reihe = 0; reihe < 2; reihe++) {
            // Row 0 is the upper row; both rows reuse indices 0 to 35 and differ only in platz.
            double y = reihe == 0 ? THEKE_OBEN : THEKE_UNTEN;
            for (int i = 0; i < THEKE_LICHTER; i++) {
                liste.add(new Platz(Gruppe.THEKE, i, THEKE_LICHTER, reihe,
                        quer(2.125 + i * 0.25), hoehe(y), tiefe(1.0225)));
            }
        }

        // Die Lichterpalmen: Stamm-Spirale und Krone
        for (int seite = 0; seite < 2; seite++) {
            for (int i = 0; i < SPIRALE_LICHTER; i++) {
                // Heights climb by a third of a block, from 0.2 up to about 4.87 at i = 14.
                double h = 0.2 + i / 3.0;
                // The segment used for thickness is capped at PALME_TEILE − 2 = 4.
                int teil = Math.min(CocktailbarPlan.PALME_TEILE - 2, (int) h);
                // The radius sits 0.6 pixels outside the trunk surface: segment 0 has diameter 6,
                // so r = (3 + 0.6) / 16 = 0.225 blocks.
                double r = (CocktailbarPlan.stammDicke(teil) / 2.0 + 0.6) / 16.0;
                // Steps 80 degrees per light, giving 4.5 lights per turn.
                double w = 2 * Math.PI * i / SPIRALE_JE_RUNDE;
                double[] m = stammMitte(seite, h);
                liste.add(new Platz(Gruppe.PALME, i, SPIRALE_LICHTER, seite,
                        quer(m[0] + Math.cos(w) * r), hoehe(h), tiefe(m[1] - Math.sin(w) * r)));
            }
            // The crown circles the trunk centre at full trunk height, so it follows the palm's
            // lean.
            double[] krone = stammMitte(seite, CocktailbarPlan.STAMM_HOEHE);
            for (int i = 0; i < KRONE_LICHTER; i++) {
                double w = 2 * Math.PI * i / KRONE_LICHTER;
                liste.add(new Platz(Gruppe.KRONE, i, KRONE_LICHTER, seite,
                        quer(krone[0] + Math.cos(w) * KRONE_RADIUS),
                        hoehe(KRONE_HOEHE), tiefe(krone[1] - Math.sin(w) * KRONE_RADIUS)));
            }
        }

        // Returns an unmodifiable copy.
        return List.copyOf(liste);
    }

    /** Die Farbe eines Platzes. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // Colours cycle over the letter number, not the dot, so all dots of a letter match.
            case SCHRIFT -> SCHRIFT_FARBEN[Math.floorMod(platz, SCHRIFT_FARBEN.length)];
            // Repeats orange, yellow, pink along the arc: index 4 gives 4 mod 3 = 1, which is
            // yellow.
            case BOGEN -> switch (Math.floorMod(index, 3)) {
                case 0 -> RiesenradLichter.Farbe.ORANGE;
                case 1 -> RiesenradLichter.Farbe.GELB;
                default -> RiesenradLichter.Farbe.PINK;
            };
            // Takes the first six Farbe constants in declaration order, cycling by index.
            case DACH -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case GIRLANDE -> GIRLANDEN_FARBEN[Math.floorMod(index, GIRLANDEN_FARBEN.length)];
            case PFOSTEN, PALME -> RiesenradLichter.Farbe.WARMWEISS;
            // Alternates blue and pink along each row, starting with blue at index 0.
            case THEKE -> index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.PINK;
            case KRONE -> RiesenradLichter.Farbe.GELB;
        };
    }

    /**
     * Brennt dieser Platz im Takt {@code zeit}? Die Schrift baut sich Buchstabe für
     * Buchstabe auf und blinkt danach; alles andere folgt der Riesenrad-Sequenz.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
        // Only place matters for the lettering; index and anzahl are not used here.
        if (gruppe == Gruppe.SCHRIFT) {
            return schrift(platz, zeit);
        }
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
    }

    // --- Takte --------------------------------------------------------------

    /** So viele Takte bekommt jeder Buchstabe beim Aufbau. */
    static final int SCHRIFT_TAKT = 8;
    /** Im Blinken wechseln die Buchstaben alle so viele Takte. */
    static final int SCHRIFT_BLINKEN = 6;
    /** Länge einer ganzen Runde in Takten; nach dem Blinken bleibt die Schrift an. */
    static final int SCHRIFT_RUNDE = 220;

    static boolean schrift(int buchstabe, float zeit) {
        // Position within a 220-tick round; floorMod keeps negative times in the range 0 to 219.
        int t = Math.floorMod((int) Math.floor(zeit), SCHRIFT_RUNDE);
        // The build-up lasts one slot per letter plus an empty first slot: 8 × 10 = 80 ticks.
        int aufbau = SCHRIFT_TAKT * (SCHRIFT.length() + 1);
        if (t < aufbau) {
            // Letter b lights once t / 8 exceeds b: ticks 0 to 7 show nothing, ticks 8 to 15 show
            // only letter 0, and ticks 72 to 79 show all nine.
            return buchstabe < t / SCHRIFT_TAKT;
        }
        int blinken = t - aufbau;
        if (blinken < SCHRIFT_BLINKEN * 6) {
            // All letters blink together in six-tick steps, starting off: ticks 80 to 85 are off
            // and 86 to 91 on, until the 36-tick blink ends at tick 115.
            return (blinken / SCHRIFT_BLINKEN) % 2 == 1;
        }
        // From tick 116 to 219 the lettering stays lit.
        return true;
    }
}
