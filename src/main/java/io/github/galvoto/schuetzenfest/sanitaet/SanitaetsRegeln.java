package io.github.galvoto.schuetzenfest.sanitaet;

import io.github.galvoto.schuetzenfest.festplatz.RauschRegeln;

/**
 * Die reine Rechnung des Sanitaetsdienstes, bewusst ohne Minecraft-Typen.
 */
public final class SanitaetsRegeln {

    private SanitaetsRegeln() {
    }

    /** Chance pro Sekunde, im Zustand ABSOLUT umzukippen. */
    public static final double UMFALL_CHANCE = 0.05;

    /** Standardreichweite der Suche nach einer Liege. */
    public static final int SUCHRADIUS = 16 * 12;

    /**
     * 60 ticks at 20 ticks per second.
     */
    public static final int OHNMACHT_TICKS = 60; // 3 Sekunden Blindheit

    // --- Die Abrechnung ---
    /** Preis des Einsatzes in Wertmarken. */
    public static final int EINSATZ = 4;
    public static final int WASSER = 1;

    // --- Der Aufwachzustand ---
    /** Hoechstens so viele Biere bleiben nach dem Aufwachen: knapp unter BESOFFEN. */
    public static final int BIERE_DANACH = RauschRegeln.Stufe.BESOFFEN.ab() - 1;

    /** Gesundheit, auf die beim Umfallen mindestens aufgefuellt wird. */
    public static final float GESUNDHEIT_DANACH = 10f;

    /** Gesamtbetrag und tatsaechlich bezahlter Teil. */
    public record Rechnung(int summe, int bezahlt) {
        public int offen() {
            // Never negative, because bezahlt is clamped to the range 0..summe.
            return summe - bezahlt;
        }
    }

    public static int summe() {
        // 4 + 1 = 5 tokens.
        return EINSATZ + WASSER;
    }

    /** Bezahlt wird, was an Marken da ist, hoechstens die Summe. */
    public static Rechnung abrechnen(int marken) {
        // For example, 3 tokens give Rechnung(5, 3) with 2 open; 9 tokens give (5, 5); a negative
        // count gives (5, 0).
        return new Rechnung(summe(), Math.clamp(marken, 0, summe()));
    }

    /** Kippt um, wer ABSOLUT betrunken ist und unter UMFALL_CHANCE wuerfelt. */
    public static boolean kipptUm(RauschRegeln.Stufe stufe, double wurf) {
        // wurf is expected in [0, 1), so this is a 5% chance per roll.
        return stufe == RauschRegeln.Stufe.ABSOLUT && wurf < UMFALL_CHANCE;
    }

    /** Wie der Zechen-Zaehler aussieht, wenn man aufsteht. */
    public static int biereDanach(int biere) {
        // Only lowers the count, never raises it.
        return Math.min(biere, BIERE_DANACH);
    }
}
