package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.List;

/** Die Ringwertung des Schiesskellers. Gerechnet wird in Pixeln (16 je Block) auf der
 *  Scheibenebene: Die Zehn liegt in der Mitte, jeder Ring ist [`RINGBREITE`] breit, ab
 *  [`HALBMESSER`] Abstand zaehlt ein Treffer nichts. */
public final class SchiesskellerWertung {
    /** Die Scheibenmitte in beiden Richtungen. */
    public static final double MITTE = 8.0;

    /** Ab diesem Abstand von der Mitte liegt ein Treffer daneben. */
    public static final double HALBMESSER = 4.0;

    /** Breite eines Wertungsrings. */
    public static final double RINGBREITE = 0.4;

    /** Schuesse je Serie. */
    public static final int SERIE = 10;

    private SchiesskellerWertung() {}

    /** Die Ringe zum Treffer an der Stelle ({@code u}, {@code v}) in der Scheibenebene, in
     *  Pixeln vom Rand des Blocks. */
    public static int ringe(final double u, final double v) {
        final double abstand = Math.hypot(u - MITTE, v - MITTE);
        // The edge counts as a miss: a distance of exactly 4.0 pixels gives 0.
        if (abstand >= HALBMESSER) return 0;
        // Ten rings of 0.4 pixels fill the radius of 4.0. Examples: distance 0 gives 10, 0.5 gives
        // 10 - 1 = 9, and 3.99 gives 10 - 9 = 1.
        return 10 - (int) Math.floor(abstand / RINGBREITE);
    }

    /** Der Gesamtwert einer Serie. */
    public static int summe(final List<Integer> serie) {
        // An empty series sums to 0.
        return serie.stream().mapToInt(Integer::intValue).sum();
    }

    /** Die Serie als Text, z. B. {@code "10 · 9 · 2 · 9 · 7"}. */
    public static String liste(final List<Integer> serie) {
        // An empty series gives an empty string.
        return String.join(" · ", serie.stream().map(String::valueOf).toList());
    }
}
