package io.github.galvoto.schuetzenfest.umzug;

import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festplan;
import io.github.galvoto.schuetzenfest.fest.Festzustand;

import java.util.Optional;

/**
 * Der Blumen- und Bandschmuck einer Kutsche.
 *
 * <p>Ein unveraenderlicher Wert: je Platz eine Farbe als Hex-Ziffer, freie
 * Plaetze als {@code .}.
 */
public record Kutschenschmuck(String plaetze) {

    /** Zwoelf Blumen, vier Baender. */
    public static final int BLUMEN = 12, BAENDER = 4, PLAETZE = BLUMEN + BAENDER,
            /** Schmuckplaetze je Pferd. */
            AM_PFERD[][] = {{10, 14}, {11, 15}}, FARBEN = 16;
    /**
     * This character is not a hex digit, so gueltig keeps it as a free place.
     */
    private static final char LEER_ZEICHEN = '.';
    public static final Kutschenschmuck LEER = new Kutschenschmuck(String.valueOf(LEER_ZEICHEN).repeat(PLAETZE));
    /** Feste Farben im Dorfschmuck. */
    public static final int WEISS = 0, ROT = 14;

    /**
     * Every instance is normalised to exactly PLAETZE lowercase characters. Null, short or
     * overlong text never throws.
     */
    public Kutschenschmuck {
        plaetze = gueltig(plaetze);
    }

    /** Liest Gespeichertes; fehlende oder ungueltige Zeichen werden leer gelesen. */
    public static Kutschenschmuck lesen(String text) {
        return new Kutschenschmuck(text);
    }

    /**
     * Example: "A3x" becomes "a3" followed by fourteen dots. Lowercasing makes equal decorations
     * equal as records.
     */
    private static String gueltig(String t) {
        StringBuilder b = new StringBuilder(PLAETZE);
        for (int i = 0; i < PLAETZE; i++) {
            char c = t == null || i >= t.length() ? LEER_ZEICHEN : t.charAt(i);
            b.append(Character.digit(c, FARBEN) >= 0 ? Character.toLowerCase(c) : LEER_ZEICHEN);
        }
        return b.toString();
    }

    public int farbe(int platz) {
        // Returns -1 both for an out-of-range index and for a free place.
        return platz < 0 || platz >= PLAETZE ? -1 : Character.digit(plaetze.charAt(platz), FARBEN);
    }

    public int blumen() {
        return belegt(0, BLUMEN);
    }

    public int baender() {
        return belegt(BLUMEN, PLAETZE);
    }

    public boolean leer() {
        return blumen() + baender() == 0;
    }

    public boolean voll() {
        return blumen() + baender() == PLAETZE;
    }

    private int belegt(int von, int bis) {
        int n = 0;
        for (int i = von; i < bis; i++) n += farbe(i) >= 0 ? 1 : 0;
        return n;
    }

    /** Das erste freie Blumenstueck, sonst leer. */
    public Optional<Kutschenschmuck> blume(int farbe) {
        return setzeErsten(0, BLUMEN, farbe);
    }

    /** Das erste freie Bandstueck, sonst leer. */
    public Optional<Kutschenschmuck> band(int farbe) {
        return setzeErsten(BLUMEN, PLAETZE, farbe);
    }

    private Optional<Kutschenschmuck> setzeErsten(int von, int bis, int farbe) {
        for (int i = von; i < bis; i++) if (farbe(i) < 0) {
            return Optional.of(mit(i, farbe));
        }
        return Optional.empty();
    }

    private Kutschenschmuck mit(int platz, int farbe) {
        char[] z = plaetze.toCharArray();
        // floorMod wraps any colour into 0..15, so -1 becomes 'f' and 17 becomes '1'.
        z[platz] = Character.forDigit(Math.floorMod(farbe, FARBEN), FARBEN);
        return new Kutschenschmuck(new String(z));
    }

    /** Das Dorfschmuck-Muster fuer eine volle Kutsche. */
    public static Kutschenschmuck dorfschmuck(int hauptfarbe, int zweitfarbe) {
        Kutschenschmuck s = LEER;
        int[] blumen = {hauptfarbe, WEISS, zweitfarbe, ROT};
        // Flowers cycle through main, white, second and red, so slot 5 gets WEISS.
        for (int i = 0; i < BLUMEN; i++) s = s.mit(i, blumen[i % blumen.length]);
        // Ribbons alternate by index: 12 and 14 get the main colour, 13 and 15 the second.
        for (int i = BLUMEN; i < PLAETZE; i++) s = s.mit(i, i % 2 == 0 ? hauptfarbe : zweitfarbe);
        return s;
    }

    /** Das naechste freie Stueck nach dem Dorfschmuck-Muster, sonst leer. */
    public Optional<Kutschenschmuck> naechstesDorfstueck(int hauptfarbe, int zweitfarbe) {
        Kutschenschmuck dorf = dorfschmuck(hauptfarbe, zweitfarbe);
        // Fills the lowest free index first, so flowers come before ribbons. Pieces already placed
        // stay even if they differ from the pattern.
        for (int i = 0; i < PLAETZE; i++) if (farbe(i) < 0) {
            return Optional.of(mit(i, dorf.farbe(i)));
        }
        return Optional.empty();
    }

    /** Fuellt alle freien Plaetze mit Dorfschmuck. */
    public Kutschenschmuck auffuellen(int hauptfarbe, int zweitfarbe) {
        Kutschenschmuck s = this;
        // Terminates because each step fills one free place, at most PLAETZE steps.
        for (Optional<Kutschenschmuck> n = s.naechstesDorfstueck(hauptfarbe, zweitfarbe); n.isPresent();
                n = s.naechstesDorfstueck(hauptfarbe, zweitfarbe)) s = n.get();
        return s;
    }

    /**
     * Ob fuer den naechsten Umzug geschmueckt werden kann: bis dahin liegt nur
     * Antreten auf dem Markt dazwischen, oder der Umzug ist am selben Tag.
     */
    public static boolean bereitZumSchmuecken(Festzustand zustand) {
        if (!zustand.aktiv() || zustand.phase() == FestPhase.UMZUG) {
            return false;
        }
        boolean direkt = true;
        for (int j = zustand.schritt() + 1; j < Festplan.SCHRITTE.size(); j++) {
            Festplan.Schritt s = Festplan.SCHRITTE.get(j);
            if (s.phase() == FestPhase.UMZUG) {
                // True if only ANTRETEN_MARKT steps lie before the next parade, or that parade
                // falls on the current day.
                return direkt || s.tag() == zustand.tag();
            }
            if (s.phase() == FestPhase.ANTRETEN_MARKT) {
                continue;
            }
            direkt = false;
            // Any other step on a different day ends the search with false.
            if (s.tag() != zustand.tag()) {
                return false;
            }
        }
        // Without a later parade in the plan there is nothing to decorate for.
        return false;
    }
}
