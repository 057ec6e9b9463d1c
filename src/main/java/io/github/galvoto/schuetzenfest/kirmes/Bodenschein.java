package io.github.galvoto.schuetzenfest.kirmes;

import java.util.List;
import java.util.Optional;

/**
 * Der Bodenschein der Fahrgeschäfte: je Fahrgeschäft ein Radius, ein Tempo
 * und eine Farbfolge, die im Takt wechselt und mit jedem Schlag pulsiert.
 *
 * Reine Mathematik, ohne Welt.
 */
public final class Bodenschein {
    private Bodenschein() {
    }

    /** Grundstärke des Scheins. */
    public static final float GRUNDSTAERKE = 0.42f;
    /** So weit hebt sich darauf der Puls jedes Schlags. */
    public static final float PULSSTAERKE = 0.30f;
    /** So viele Schläge dauert die Überblendung zur nächsten Farbe. */
    public static final double UEBERBLENDEN_SCHLAEGE = 1.0;

    /** Der Bodenschein eines Fahrgeschäfts. */
    public record Schein(String fahrgeschaeft, float radius, int bpm, int schlaegeJeTakt, float puls,
                         List<Integer> farben) {
        /** Länge eines Schlags in Ticks. Zwanzig Ticks zählt die Sekunde. */
        public double ticksJeSchlag() {
            // 1200 is 60 seconds times 20 ticks: 120 bpm gives 10 ticks per beat. A bpm of 0 gives
            // infinity, and every time then maps to beat 0.
            return 1200.0 / bpm;
        }
    }

    private static final int ROT = 0xFF3040;
    private static final int ORANGE = 0xFF8A20;
    private static final int GELB = 0xFFD840;
    private static final int GRUEN = 0x40E060;
    private static final int TUERKIS = 0x30D8E0;
    private static final int BLAU = 0x3868FF;
    private static final int VIOLETT = 0xA040FF;
    private static final int PINK = 0xFF40B8;
    private static final int WARMWEISS = 0xFFC880;
    private static final int GOLD = 0xFFB830;

    public static final List<Schein> SCHEINE = List.of(
            new Schein("riesenrad", 9f, 126, 3, 0.15f, List.of(WARMWEISS, ROT, GELB, GRUEN, BLAU, PINK)),
            new Schein("karussell", 8f, 152, 2, 0.20f, List.of(WARMWEISS, GELB, ROT, WARMWEISS, BLAU)),
            new Schein("kinderkarussell", 6f, 240, 6, 0.10f, List.of(PINK, GELB, TUERKIS, WARMWEISS)),
            new Schein("kettenkarussell", 11f, 184, 3, 0.20f, List.of(WARMWEISS, BLAU, GELB, ROT)),
            new Schein("polyp", 10f, 116, 4, 0.50f, List.of(VIOLETT, ORANGE, PINK, GRUEN)),
            new Schein("break_dance", 10f, 118, 4, 0.60f, List.of(BLAU, PINK, TUERKIS, VIOLETT, GELB)),
            new Schein("musikexpress", 11f, 128, 4, 0.60f, List.of(PINK, BLAU, GELB, ROT, TUERKIS)),
            new Schein("freefall_tower", 6f, 132, 4, 0.50f, List.of(ROT, WARMWEISS, BLAU, ROT)),
            new Schein("adlerschwinge", 9f, 138, 4, 0.50f, List.of(GOLD, BLAU, VIOLETT, ROT)),
            new Schein("wolkenwischer", 10f, 124, 4, 0.55f, List.of(PINK, GELB, BLAU, TUERKIS, ORANGE)),
            new Schein("sternenflieger", 10f, 126, 4, 0.45f, List.of(GOLD, ROT, GRUEN, WARMWEISS)),
            new Schein("hexentanz", 11f, 132, 4, 0.55f, List.of(ORANGE, GRUEN, VIOLETT, ROT, GELB)),
            new Schein("autoscooter", 3f, 146, 4, 0.60f, List.of(PINK, TUERKIS, VIOLETT, GRUEN, BLAU)));

    /** Die Farbnamen, in derselben Reihenfolge wie {@link #FARBWERTE}. */
    public static final List<String> FARBNAMEN =
            List.of("rot", "orange", "gelb", "gruen", "tuerkis", "blau", "violett", "pink", "gold");

    /**
     * Must keep the same order as FARBNAMEN. WARMWEISS is absent, so it never gets a name.
     */
    public static final List<Integer> FARBWERTE =
            List.of(ROT, ORANGE, GELB, GRUEN, TUERKIS, BLAU, VIOLETT, PINK, GOLD);

    /**
     * Der Name der ersten Farbe des Scheins, die einen Namen hat;
     * sonst "gold".
     */
    public static String hauptfarbe(Schein schein) {
        // Colours without a name are skipped. The riesenrad starts with WARMWEISS and so yields
        // "rot".
        for (int farbe : schein.farben()) {
            int i = FARBWERTE.indexOf(farbe);
            if (i >= 0) {
                return FARBNAMEN.get(i);
            }
        }
        return "gold";
    }

    public static Optional<Schein> fuer(String fahrgeschaeft) {
        // The first entry with that name wins. An unknown name gives an empty result.
        return SCHEINE.stream().filter(s -> s.fahrgeschaeft().equals(fahrgeschaeft)).findFirst();
    }

    /** Schläge seit dem Nullpunkt, gebrochen. */
    public static double schlaege(Schein schein, double ticks) {
        return ticks / schein.ticksJeSchlag();
    }

    /** Farbe zum Zeitpunkt {@code schlaege}, am Ende jedes Takts zur nächsten überblendet. */
    public static int farbe(Schein schein, double schlaege) {
        List<Integer> farben = schein.farben();
        // Negative times are clamped to zero so that takt, and with it the modulo index below,
        // never goes negative.
        double takte = Math.max(0, schlaege) / schein.schlaegeJeTakt();
        int takt = (int) Math.floor(takte);
        double imTakt = (takte - takt) * schein.schlaegeJeTakt();

        // The list wraps around. An empty colour list would throw here.
        int jetzt = farben.get(takt % farben.size());
        int naechste = farben.get((takt + 1) % farben.size());

        // Den letzten Schlag lang steht die Farbe nicht mehr, dann überblendet sie.
        double blende = schein.schlaegeJeTakt() - UEBERBLENDEN_SCHLAEGE;
        if (imTakt <= blende) {
            return jetzt;
        }
        return mische(jetzt, naechste, (imTakt - blende) / UEBERBLENDEN_SCHLAEGE);
    }

    /**
     * Stärke des Scheins: die Grundstärke plus ein Puls, der nach jedem
     * Schlag abklingt.
     */
    public static float staerke(Schein schein, double schlaege) {
        // Fractional part of the current beat, from 0 at the beat up to just below 1.
        double imSchlag = Math.max(0, schlaege) - Math.floor(Math.max(0, schlaege));
        // At the beat the polyp reaches 0.42 + 0.30 × 0.5 = 0.57. By the end of the beat the pulse
        // has decayed to about e^-5 ≈ 0.007 of that.
        return (float) (GRUNDSTAERKE + PULSSTAERKE * schein.puls() * Math.exp(-imSchlag * 5.0));
    }

    /** ARGB, mit der Stärke hinabgemischt. */
    public static int argb(Schein schein, double schlaege) {
        int rgb = farbe(schein, schlaege);
        // Capped at 1 so no channel can exceed 255.
        float s = Math.min(1f, staerke(schein, schlaege));
        int r = Math.round(((rgb >> 16) & 0xFF) * s);
        int g = Math.round(((rgb >> 8) & 0xFF) * s);
        int b = Math.round((rgb & 0xFF) * s);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    static int mische(int a, int b, double t) {
        // t is clamped to 0..1. The alpha byte is dropped, so the result is plain RGB.
        double u = Math.max(0, Math.min(1, t));
        int r = (int) Math.round(((a >> 16) & 0xFF) * (1 - u) + ((b >> 16) & 0xFF) * u);
        int g = (int) Math.round(((a >> 8) & 0xFF) * (1 - u) + ((b >> 8) & 0xFF) * u);
        int bl = (int) Math.round((a & 0xFF) * (1 - u) + (b & 0xFF) * u);
        return (r << 16) | (g << 8) | bl;
    }
}
