package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Reine Berechnung der Riesenrad-Lichter — ohne Welt, ohne Entity.
 *
 * <p>Farbe und Programm ergeben sich allein aus Gruppe, Index, Gondel und
 * der Zeit; fünf Lichtspiele wechseln sich reihum ab.
 */
public final class RiesenradLichter {

    /** Wie lange ein Programm läuft, bevor das nächste beginnt. */
    public static final int PROGRAMM_TICKS = 240;

    /** Anzahl der Regenbogenfarben. */
    public static final int REGENBOGEN = 6;

    public static final int GONDEL_LICHTER = 16;

    public static final int NABEN_LICHTER = 12;

    /** Die Rolle eines Lichts. */
    public enum Gruppe {
        FELGE, SPEICHE, GONDEL, NABE, BEIN, SOCKEL, RING, STERN,
        WELLE, BOGEN, TURM, SONNE, KASSE
    }

    /** Die Palette der Lichter. */
    public enum Farbe {
        ROT, ORANGE, GELB, GRUEN, BLAU, VIOLETT, PINK, WARMWEISS
    }

    /** Die Programme — eines nach dem anderen. */
    public enum Programm {
        LAUFLICHT, FARBWELLE, WECHSELBLINKEN, FUNKELN, VOLLBELEUCHTUNG
    }

    private RiesenradLichter() {}

    /* ------------------------------------------------------------------
     *  Anzahl der Lichter je Rolle.
     * ------------------------------------------------------------------ */

    /** Felgen-Lichter: 6 rechts + 6 links je Gondel. */
    public static int felgenLichter(RiesenradGroesse groesse) {
        // For example, 8 gondolas give 96 lights.
        return groesse.gondeln() * 6 * 2;
    }

    /** Speichen-Lichter je Speiche. */
    public static int speichenLichter(RiesenradGroesse groesse) {
        // One light every 4 blocks after subtracting 25 from the radius, plus one for the first,
        // e.g. radius 45 gives 20 / 4 + 1 = 6.
        return Math.round((RiesenradLampen.radius(groesse) - 2f
                - 23f) / 4f) + 1;
    }

    /** Ring-Lichter auf dem Rad. */
    public static int ringLichter(RiesenradGroesse groesse) {
        return groesse.gondeln() * 3;
    }

    /** Bein-Lichter. */
    public static int beinLichter(RiesenradGroesse groesse) {
        // The height is floored before doubling, e.g. achshoehe 10.5 gives 20.
        return 2 * (int) Math.floor(groesse.achshoehe());
    }

    /** Sockel-Lichter. */
    public static int sockelLichter(RiesenradGroesse groesse) {
        return 2 * RiesenradLampen.fassadenLichter(groesse);
    }

    /* ------------------------------------------------------------------
     *  Das Programm — die fünf Lichtspiele im Reigen.
     * ------------------------------------------------------------------ */

    /** Das laufende Programm — eines nach dem anderen, jedes gleich lang. */
    public static Programm programm(float zeit) {
        var alle = Programm.values();
        // Floor division keeps negative times in whole steps. floorMod keeps the index in 0..4,
        // e.g. zeit 500 gives step 2, WECHSELBLINKEN, and zeit -1 gives step -1, VOLLBELEUCHTUNG.
        // One full cycle takes 5 * 240 = 1200 ticks, in enum order.
        int schritt = (int) Math.floor(zeit / (float) PROGRAMM_TICKS);
        return alle[Math.floorMod(schritt, alle.length)];
    }

    /**
     * Die Farbe eines Lichts.
     *
     * <p>Felge, Ring und Welle laufen reihum durch den Regenbogen, die Gondeln
     * wechseln ihre Farbe von Gondel zu Gondel, die übrigen Gruppen wechseln
     * zwischen zwei Farben.
     */
    public static Farbe farbe(Gruppe gruppe, int index, int gondel) {
        return switch (gruppe) {
            // Only the first REGENBOGEN (6) constants of Farbe are reachable here, so PINK and
            // WARMWEISS never appear. Reordering Farbe changes these colours.
            case FELGE -> Farbe.values()[Math.floorMod(index, REGENBOGEN)];
            case SPEICHE ->
                    index == 0 ? Farbe.ROT : index % 4 == 3 ? Farbe.GELB : Farbe.WARMWEISS;
            case GONDEL -> switch (Math.floorMod(gondel, 4)) {
                case 0 -> Farbe.BLAU;
                case 1 -> Farbe.GELB;
                case 2 -> Farbe.GRUEN;
                default -> Farbe.PINK;
            };
            case NABE -> index % 2 == 0 ? Farbe.ROT : Farbe.GELB;
            case BEIN -> index % 2 == 0 ? Farbe.ROT : Farbe.WARMWEISS;
            case SOCKEL -> index % 4 == 0 ? Farbe.GELB : Farbe.WARMWEISS;
            case RING, WELLE -> Farbe.values()[Math.floorMod(index, REGENBOGEN)];
            case STERN -> index >= 32 ? Farbe.ROT : index % 2 == 0 ? Farbe.GELB : Farbe.ORANGE;
            case BOGEN -> index % 2 == 0 ? Farbe.PINK : Farbe.WARMWEISS;
            case TURM -> index % 2 == 0 ? Farbe.ROT : Farbe.GELB;
            case SONNE -> index % 2 == 0 ? Farbe.GELB : Farbe.ORANGE;
            case KASSE -> index % 2 == 0 ? Farbe.GELB : Farbe.WARMWEISS;
        };
    }

    /**
     * Brennt dieses Licht in diesem Takt?
     *
     * @param index    Das Licht innerhalb seiner Gruppe
     * @param gruppenGroesse Wie viele Lichter diese Gruppe hat
     * @param gondel   Die Gondel, zu der das Licht gehört (sonst egal)
     * @param zeit     Der Takt der Welt
     * @param faehrt   Das Rad dreht sich gerade
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int gruppenGroesse,
                                   int gondel, float zeit, boolean faehrt) {
        // A standing wheel ignores program and time.
        if (!faehrt) return standlicht(gruppe, index);
        return switch (programm(zeit)) {
            case LAUFLICHT -> lauflicht(gruppe, index, gruppenGroesse, zeit);
            case FARBWELLE -> farbwelle(gruppe, index, gondel, zeit);
            case WECHSELBLINKEN -> wechselblinken(gruppe, index, gondel, zeit);
            case FUNKELN -> funkeln(gruppe, index, gondel, zeit);
            // Vollbeleuchtung — alle brennen gleichzeitig.
            case VOLLBELEUCHTUNG -> true;
        };
    }

    /**
     * Standlicht — wenn das Rad steht: Nabe, Sockel, Sonne und Kasse brennen,
     * dazu ein Teil von Felge, Turm und Welle.
     */
    static boolean standlicht(Gruppe gruppe, int index) {
        // The switch has no default, so a new Gruppe constant fails to compile until it is handled
        // here and in every program below.
        return switch (gruppe) {
            case SOCKEL, KASSE, SONNE -> true;
            case NABE -> true;
            case FELGE, TURM -> index % 3 == 0;   // jede dritte Sparflamme
            case WELLE -> index % 2 == 0;
            case SPEICHE, GONDEL, BEIN, RING, STERN, BOGEN -> false;
        };
    }

    /** Ein Lauflicht um das Rad. */
    private static boolean lauflicht(Gruppe gruppe, int index, int gruppenGroesse, float zeit) {
        return switch (gruppe) {
            // Die Felgen laufen in Wellen (je zwei an, zwei aus).
            case FELGE -> Math.floorMod(index - takt(zeit, 2), 4) < 2;
            // Ein Licht wandert die Speiche entlang.
            case SPEICHE -> Math.floorMod(takt(zeit, 4) - index, gruppenGroesse + 2) == 0;
            // Gondeln und Sonne leuchten dauerhaft.
            case GONDEL, SONNE -> true;
            case NABE -> true;
            // Die Beine laufen — jedes dritte Licht.
            case BEIN -> Math.floorMod(index - takt(zeit, 3), 3) == 0;
            // Sockel- und Kassenlichter blinken im Wechsel.
            case SOCKEL, KASSE -> Math.floorMod(index + takt(zeit, 10), 2) == 0;
            case RING, STERN, WELLE -> Math.floorMod(index - takt(zeit, 2), 4) < 2;
            case BOGEN -> Math.floorMod(index - takt(zeit, 3), 3) == 0;
            // Die Turmkrönung läuft — jedes dritte Licht an.
            case TURM -> Math.floorMod(index - takt(zeit, 3), 3) == 0;
        };
    }

    /** Die Farben ziehen umeinander ihre Bahn. */
    private static boolean farbwelle(Gruppe gruppe, int index, int gondel, float zeit) {
        return switch (gruppe) {
            case FELGE -> {   // Die Farbwelle, die über das Rad läuft
                int farbe = Math.floorMod(index, REGENBOGEN);
                // The head moves one colour every 8 ticks, for a 48-tick cycle.
                int kopf = Math.floorMod(takt(zeit, 8), REGENBOGEN);
                // The head colour and the one before it are lit, so two of six. floorMod wraps
                // head 0 back to colour 5.
                yield farbe == kopf || farbe == Math.floorMod(kopf - 1, REGENBOGEN);
            }
            case SPEICHE -> true;
            // Neighbouring gondolas alternate every 8 ticks.
            case GONDEL -> Math.floorMod(gondel + takt(zeit, 8), 2) == 0;
            case NABE, BOGEN, SONNE -> Math.floorMod(index + takt(zeit, 4), 2) == 0;
            case BEIN, STERN, TURM -> true;
            case RING, WELLE -> {
                int farbe = Math.floorMod(index, REGENBOGEN);
                int kopf = Math.floorMod(takt(zeit, 8), REGENBOGEN);
                yield farbe == kopf || farbe == Math.floorMod(kopf - 1, REGENBOGEN);
            }
            case SOCKEL, KASSE -> true;   // alle brennen
        };
    }

    /** Wechselblinken — zwei Gruppen im Wechsel. */
    private static boolean wechselblinken(Gruppe gruppe, int index, int gondel, float zeit) {
        int phase = takt(zeit, 10);
        return switch (gruppe) {
            // Einer um den anderen — zwei Gruppen.
            case FELGE, BEIN, SOCKEL, RING, STERN, WELLE, BOGEN, TURM, SONNE, KASSE -> Math.floorMod(index + phase, 2) == 0;
            case SPEICHE -> Math.floorMod(gondel + phase, 2) == 0;
            // Spoke tests == 0 and gondola tests == 1, so a gondola and its spokes are always lit
            // in opposite phases.
            case GONDEL -> Math.floorMod(gondel + phase, 2) == 1;
            // The hub ignores index and blinks as a whole every 5 ticks.
            case NABE -> Math.floorMod(takt(zeit, 5), 2) == 0;
        };
    }

    /** Funkeln — jedes Licht bekommt aus einem Hash über Gruppe, Index, Gondel
     *  und Takt sein eigenes An oder Aus. Gondel, Sockel und Kasse brennen. */
    private static boolean funkeln(Gruppe gruppe, int index, int gondel, float zeit) {
        if (gruppe == Gruppe.GONDEL || gruppe == Gruppe.SOCKEL || gruppe == Gruppe.KASSE) return true;
        // The int products overflow and wrap, which the mixing uses. The same inputs always give
        // the same result, so a light keeps its state for 3 ticks.
        int hash = index * 0x9E3779B1 + gondel * 0x85EBCA6B + gruppe.ordinal() * 0xC2B2AE35
                + takt(zeit, 3) * 0x27D4EB2F;
        hash ^= hash >>> 16;
        hash *= 0x85EBCA6B;
        hash ^= hash >>> 13;
        hash *= 0xC2B2AE35;
        hash ^= hash >>> 16;
        // Zwei Drittel brennen.
        return Math.floorMod(hash, 3) != 0;
    }

    /** Der ganze Takt — wie viele volle {@code ticks} seit Beginn vergangen sind. */
    static int takt(float zeit, int ticks) {
        // Floor rather than truncation, so zeit -1 with 4 ticks gives -1, not 0, and steps stay
        // evenly spaced across zero.
        return (int) Math.floor(zeit / (float) ticks);
    }

}
