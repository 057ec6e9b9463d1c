package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.List;

/**
 * Die Quader der Adlerfigur und ihre Logik-Zonen, zentral an einer Stelle.
 * Jede Form hat eine eigene Liste für die Geometrie und eine für die Zonen.
 */
final class AdlerGeometrie {

    /** Innenraum des Kugelfangkastens. */
    static final Quader KASTEN_INNENRAUM = new Quader(-22, 2, -14, 22, 46, 0);

    /**
     * Wing forms reach x = ±22, exactly the x bounds of KASTEN_INNENRAUM, so the figure fills the
     * box interior's full width.
     */
    private AdlerGeometrie() {
    }

    /** Vollgeometrie des Rumpfes. */
    static final List<Quader> RUMPF_FORM = List.of(
            new Quader(-5, 13, -13, 5, 29, -8),
            new Quader(-3.5, 29, -12.5, 3.5, 35, -8),
            new Quader(-6.5, 31, -11.5, -3.5, 33.5, -8.5),
            new Quader(-6, 30.5, -11, -4, 31, -9),
            new Quader(-3, 7, -12, 3, 13, -9.5),
            new Quader(-1, 4, -12, 1, 7, -9.5),
            new Quader(2, 9, -12, 4.5, 13, -9.5),
            new Quader(-4.5, 9, -12, -2, 13, -9.5));

    /** Logik-Zonen des Rumpfes. */
    static final List<Quader> RUMPF_ZONEN = List.of(
            new Quader(-3.5, 24, -8, 3.5, 25, -7),
            new Quader(-3.5, 17, -8, 3.5, 18, -7),
            new Quader(2.5, 18, -8, 3.5, 24, -7),
            new Quader(-3.5, 18, -8, -2.5, 24, -7));

    /** Vollgeometrie der Krone. */
    static final List<Quader> KRONE_FORM = List.of(
            new Quader(-4.5, 36.5, -13, 4.5, 39.5, -7.5),
            new Quader(3, 39.5, -12, 4.5, 41.5, -8.5),
            new Quader(-1, 39.5, -12, 1, 42, -8.5),
            new Quader(-4.5, 39.5, -12, -3, 41.5, -8.5),
            new Quader(-0.5, 42, -10.5, 0.5, 43.5, -9.5));

    /** Logik-Zone der Krone. */
    static final List<Quader> KRONE_ZONEN = List.of(
            new Quader(-3.5, 35, -12.5, 3.5, 36.5, -8));

    /** Linker Flügel (+X). */
    static final List<Quader> FLUEGEL_LINKS_FORM = List.of(
            new Quader(8, 17, -12, 12, 34, -10),
            new Quader(12, 15, -12, 16, 38, -10),
            new Quader(16, 14, -12, 20, 40, -10),
            new Quader(20, 16, -12, 22, 36, -10));
    /**
     * Zone spans x 5 to 8 and closes the gap between the body (up to x 5) and the wing form (from
     * x 8).
     */
    static final List<Quader> FLUEGEL_LINKS_ZONEN = List.of(new Quader(5, 21, -12.5, 8, 29, -9.5));

    /** Rechter Flügel (−X), gespiegelt zum linken. */
    static final List<Quader> FLUEGEL_RECHTS_FORM = List.of(
            new Quader(-12, 17, -12, -8, 34, -10),
            new Quader(-16, 15, -12, -12, 38, -10),
            new Quader(-20, 14, -12, -16, 40, -10),
            new Quader(-22, 16, -12, -20, 36, -10));
    /**
     * Mirror of the left zone: x −8 to −5, with the same y and z.
     */
    static final List<Quader> FLUEGEL_RECHTS_ZONEN = List.of(
            new Quader(-8, 21, -12.5, -5, 29, -9.5));

    /** Zepter; die Zone liegt neben der Form, nicht deckungsgleich mit ihr. */
    static final List<Quader> ZEPTER_FORM = List.of(
            new Quader(-16, 10, -11.5, -7.5, 12, -9.5),
            new Quader(-19, 8.5, -12, -16, 13.5, -9));
    /**
     * Zone x −7.5 to −4.5 touches the form's face at x −7.5; it mirrors the REICHSAPFEL zone.
     */
    static final List<Quader> ZEPTER_ZONEN = List.of(
            new Quader(-7.5, 9, -12, -4.5, 12.5, -9));

    /** Reichsapfel; die Zone liegt neben der Form, nicht deckungsgleich mit ihr. */
    static final List<Quader> REICHSAPFEL_FORM = List.of(
            new Quader(7.5, 10, -11.5, 9, 11.5, -9.5),
            new Quader(9, 7, -12.5, 14, 12, -7.5),
            new Quader(11, 12, -10.5, 12, 15, -9.5),
            new Quader(10, 13, -10.5, 13, 14, -9.5));
    /**
     * Zone x 4.5 to 7.5 touches the form's face at x 7.5; it mirrors the ZEPTER zone.
     */
    static final List<Quader> REICHSAPFEL_ZONEN = List.of(
            new Quader(4.5, 9, -12, 7.5, 12.5, -9));

}
