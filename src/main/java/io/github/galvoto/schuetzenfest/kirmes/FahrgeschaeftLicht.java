package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Plätze der Lichter rund um ein Fahrgeschäft.
 *
 * Ein innerer Ring aus weißen Lichtern, ein um ein halbes Feld versetzter Ring für das Farblicht
 * und ein äußerer Ring für größere Fahrgeschäfte. Alle Ringe gehen von der Mitte aus; die Plätze
 * sind ganzzahlige Versätze in x und z.
 */
public final class FahrgeschaeftLicht {

    private FahrgeschaeftLicht() {}

    /** Lichtstufe des weißen Lichts. */
    public static final int STUFE = 12;
    /** Lichtstufe des Farblichts. */
    public static final int FARB_STUFE = 11;
    /** Lichtstufe des äußeren Rings. */
    public static final int AUSSEN_STUFE = 10;
    /** Wie viele Lichter der äußere Ring trägt. */
    public static final int AUSSEN_ANZAHL = 12;
    /** Wie viele Blöcke weiter außen er sitzt als der Schein des Fahrgeschäfts. */
    public static final double AUSSEN_ABSTAND = 3.0;
    /** Wie viele Lichter der innere Ring trägt. */
    public static final int ANZAHL = 8;
    public static final int TAKT = 40;
    /** Nach wie vielen Ticks ein Licht nachschaut, ob noch ein Fahrgeschäft läuft. */
    public static final int PRUEF_TAKT = 100;
    /** Wie weit waagerecht nach einem laufenden Fahrgeschäft gesucht wird. */
    public static final double SUCHWEITE = 16.0;

    public static final int HOEHE = 2;

    /** Der Radius des inneren Ringes: drei Viertel des Scheins, mindestens drei Blöcke. */
    public static double ringRadius(float scheinRadius) {
        // Math.max(int, double) yields a double. A glow of 8 gives 6.0, and a glow of 2 gives 1.5,
        // which is raised to 3.0.
        return Math.max(3, scheinRadius * 0.75);
    }

    /** Die Plätze für das Weiß: acht gleichmäßig über den Kreis. */
    public static List<int[]> versatz(float scheinRadius) {
        // With eight places the white lights sit 45 degrees apart, starting on the positive x axis
        // (angle 0).
        return ring(ringRadius(scheinRadius), ANZAHL, 0.0);
    }

    /**
     * Die Farbe läuft um ein halbes Feld versetzt um, damit sie zwischen zwei weißen Lichtern
     * sitzt. Plätze, die nach dem Runden auf ein weißes Licht fallen, entfallen.
     */
    public static List<int[]> versatzFarbe(float scheinRadius) {
        List<int[]> weiss = versatz(scheinRadius);
        // An offset of 0.5 turns the colour ring by half a step, which is 22.5 degrees for eight
        // places.
        List<int[]> liste = new ArrayList<>(ring(ringRadius(scheinRadius), ANZAHL, 0.5));
        // At small radii the turned places can round onto the same block as a white light. int[]
        // has no value equality, so both coordinates are compared here.
        liste.removeIf(p -> weiss.stream().anyMatch(q -> q[0] == p[0] && q[1] == p[1]));
        return liste;
    }

    /**
     * Der äußere Ring für ein größeres Fahrgeschäft: zwölf Lichter, um ein Viertelfeld gedreht.
     * Sein Radius wächst mit dem Schein, höchstens bis 14,5 Blöcke.
     */
    public static List<int[]> versatzAussen(float scheinRadius) {
        // A glow below 3 counts as 3. A glow of 5 gives 8.0, a glow of 1 gives 6.0, and a glow of
        // 12 gives 15.0, which is capped at 14.5.
        double r = Math.min(Math.max(scheinRadius, 3f) + AUSSEN_ABSTAND, 14.5);
        return ring(r, AUSSEN_ANZAHL, 0.25);
    }

    /**
     * Gleichmäßig über den Kreis gestreute Plätze, auf ganze Blöcke gerundet. Plätze, die nach
     * dem Runden doppelt wären, kommen nur einmal vor.
     */
    static List<int[]> ring(double r, int anzahl, double drehung) {
        List<int[]> liste = new ArrayList<>();
        for (int i = 0; i < anzahl; i++) {
            // drehung is a fraction of one step. For i = 0, drehung 0.5 and anzahl 8 this gives an
            // angle of π/8.
            double w = 2 * Math.PI * (i + drehung) / anzahl;
            // The first value is the x offset and the second the z offset, each rounded to the
            // nearest block.
            int[] p = {(int) Math.round(Math.cos(w) * r),
                    (int) Math.round(Math.sin(w) * r)};
            // Duplicates are compared by value and the first one is kept. The list can hold fewer
            // than anzahl places, and it is empty when anzahl is 0 or less.
            if (liste.stream().noneMatch(q -> q[0] == p[0] && q[1] == p[1])) liste.add(p);
        }
        return liste;
    }
}
