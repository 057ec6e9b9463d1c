package io.github.galvoto.schuetzenfest.fuhrpark;

/**
 * Die Fahrpläne des Fuhrparks – reine Mathematik über den Tick: Lage und
 * Ausrichtung eines Fahrzeugs folgen allein aus Phase, Zielpunkt und den
 * verstrichenen Ticks.
 */
public final class Fahrt {

    private Fahrt() {
    }

    /** Steht still.*/
    public static final int STEHT = 0;
    /** Fährt geradeaus auf den Zielpunkt zu.*/
    public static final int ANFAHRT = 1;
    /** Wendet im Halbkreis und fährt in Gegenrichtung davon.*/
    public static final int ABFAHRT = 2;
    /** Fährt geradeaus vom Zielpunkt fort.*/
    public static final int ABZUG = 3;
    /** Fährt rückwärts auf den Zielpunkt zu.*/
    public static final int RUECKWAERTS = 4;
    /** Bahnphase; das Fahrzeug bleibt an seinem Platz.*/
    public static final int BAHN = 5;
    /** Bahnphase; das Fahrzeug bleibt an seinem Platz.*/
    public static final int BAHN_FORT = 6;

    /** Die Geschwindigkeit in Blöcken je Tick.*/
    public static final double TEMPO = 0.25;

    /** Auf so vielen letzten Blöcken der Anfahrt fährt es nur noch ein Drittel
     * so schnell.*/
    public static final double BREMSWEG = 4;

    /** Der Radius der Wende, in Blöcken.*/
    public static final double WENDE_RADIUS = 6;

    /** Die Dauer der Halbkreis-Wende, in Ticks.*/
    public static final int WENDEN = (int) Math.ceil(Math.PI * WENDE_RADIUS / TEMPO);

    /** Die Grundstrecke in Blöcken.*/
    public static final int STRECKE = 32;

    /** So viele Blöcke kommen je Rang zur Strecke hinzu.*/
    public static final int VERSATZ = 10;

    /** Die kürzeste Strecke in Blöcken.*/
    public static final int MIN_STRECKE = 12;

    /** Die Strecke der Abfahrt in Blöcken.*/
    public static final int ABFAHRT_STRECKE = 40;

    /** Ticks zwischen zwei Abfahrten.*/
    public static final int ABFAHRT_TAKT = 30;

    public static final double ZUSCHAUER = 112;

    /**
     * Wo ein Fahrzeug gerade steht.
     *
     * @param x Weltposition
     * @param z Weltposition
     * @param yRot die Ausrichtung
     * @param fertig ob die Fahrt dieser Phase beendet ist
     */
    public record Stand(double x, double z, float yRot, boolean fertig) {
    }

    /**
     * Die Länge der Strecke für einen Rang.
     *
     * @param reihe der Rang, von 0; negative zählen wie 0
     * @return die Streckenlänge in Blöcken
     */
    public static int strecke(int reihe) {
        // Example: rank 2 gives 32 + 2·10 = 52 blocks, and rank −3 gives 32.
        return STRECKE + Math.max(0, reihe) * VERSATZ;
    }

    /**
     * Die Wartezeit vor der Abfahrt; nach zwölf Nummern beginnt der Takt von vorn.
     *
     * @param nummer die Nummer, von 0
     * @return die Wartezeit in Ticks
     */
    public static int abfahrtVerzoegerung(int nummer) {
        // Example: number 13 waits 1·30 = 30 ticks and number 11 waits 330. Thanks to floorMod, −1
        // also waits 330.
        return Math.floorMod(nummer, 12) * ABFAHRT_TAKT;
    }

    /**
     * Wie weit ein Fahrzeug auf einer Strecke gefahren ist: mit {@link #TEMPO},
     * auf den letzten {@link #BREMSWEG} Blöcken mit einem Drittel davon,
     * höchstens bis zum Ende der Strecke.
     *
     * @param strecke Ziellänge
     * @param t verstrichene Ticks seit Fahrtbeginn
     * @return zurückgelegter Weg in Blöcken
     */
    static double weg(double strecke, long t) {
        // If the track is shorter than BREMSWEG, all of it is driven at a third of the speed.
        double frei = Math.max(0, strecke - BREMSWEG);
        // Negative ticks count as 0, so the vehicle has not moved before its start.
        double s = Math.max(0, t) * TEMPO;
        if (s <= frei) {
            return s;
        }
        // Example: a 32-block track reaches 28 blocks at t = 112. The last 4 blocks take 48 more
        // ticks, so it arrives at t = 160 and stays at 32 afterwards.
        return Math.min(strecke, frei + (s - frei) / 3);
    }

    public static Stand stand(int phase, double px, double pz, float yRot, double strecke, long t) {
        double vx = -Math.sin(Math.toRadians(yRot));
        double vz = Math.cos(Math.toRadians(yRot));

        if (phase == ANFAHRT) {
            double rest = strecke - weg(strecke, t);
            // weg never exceeds strecke, so rest ends at 0 and the vehicle ends on (px, pz). The
            // 1e-6 only absorbs rounding.
            return new Stand(px + vx * rest, pz + vz * rest, yRot, rest <= 1e-6);
        }
        if (phase == RUECKWAERTS) {
            // Wie die Anfahrt, nur von der anderen Seite her.
            double rest = strecke - weg(strecke, t);
            return new Stand(px - vx * rest, pz - vz * rest, yRot, rest <= 1e-6);
        }
        if (phase == ABFAHRT) {
            if (t <= 0) {
                return new Stand(px, pz, yRot, false);
            }
            // Erst ein Halbkreis zur Seite, dann geradeaus in Gegenrichtung.
            double nx = vz;
            double nz = -vx;
            double r = WENDE_RADIUS;
            if (t < WENDEN) {
                // The angle runs from 0 to π over WENDEN ticks, which is ceil(π·6/0.25) = 76. At π
                // the formula gives p + n·2r, exactly where the straight part below begins.
                double winkel = Math.PI * t / WENDEN;
                double kx = px + nx * r * (1 - Math.cos(winkel)) - vx * r * Math.sin(winkel);
                double kz = pz + nz * r * (1 - Math.cos(winkel)) - vz * r * Math.sin(winkel);
                return new Stand(kx, kz, yRot + (float) Math.toDegrees(winkel), false);
            }
            // The finished check counts only the straight stretch after the turn, not the turn
            // itself.
            double weg = (t - WENDEN) * TEMPO;
            return new Stand(
                    px + nx * 2 * r + vx * weg,
                    pz + nz * 2 * r + vz * weg,
                    yRot + 180, weg >= strecke);
        }
        if (phase == ABZUG) {
            // Vor dem Start (t < 0) steht es noch und ist nicht fertig.
            double weg = Math.max(0, t) * TEMPO;
            // Without the t >= 0 check, a track of length 0 would count as finished before the
            // start.
            return new Stand(px - vx * weg, pz - vz * weg, yRot, t >= 0 && weg >= strecke);
        }
        // STEHT, BAHN, BAHN_FORT: bleibt an seinem Platz.
        return new Stand(px, pz, yRot, true);
    }
}
