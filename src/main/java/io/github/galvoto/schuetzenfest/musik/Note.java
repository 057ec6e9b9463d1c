package io.github.galvoto.schuetzenfest.musik;

/**
 * Ein einzelner Ton. Ein Stück ist eine Reihe dieser Noten.
 *
 * @param zeit    Start in Ticks seit Stückbeginn
 * @param stimme  Stimme, der der Ton gehört
 * @param ton     Halbtöne über fis3, von 0 bis 24 (fis5)
 * @param betont  betonte Noten klingen lauter
 */
public record Note(int zeit, Stimme stimme, int ton, boolean betont) {

    public static final int TIEFSTER_TON = 0;   // fis3
    public static final int HOECHSTER_TON = 24; // fis5

    public Note {
        // A Note outside 0 to 24 cannot exist, so users need no further range checks.
        if (zeit < 0) throw new IllegalArgumentException("Zeit < 0");
        if (ton < TIEFSTER_TON || ton > HOECHSTER_TON) {
            throw new IllegalArgumentException("Ton außerhalb von Fis3 bis Fis5: " + ton);
        }
    }

    /** Faktor für {@code Level#playSound}: fis3 → 0.5, fis4 → 1.0, fis5 → 2.0. */
    public float tonhoehenFaktor() {
        return tonhoehenFaktor(ton);
    }

    public static float tonhoehenFaktor(int ton) {
        // 2 raised to (ton-12)/12: 0 gives 0.5, 12 gives 1.0 and 24 gives 2.0, one octave per 12
        // semitones.
        return (float) Math.pow(2.0, (ton - 12) / 12.0);
    }

    public float lautstaerke() {
        // Multiplied into the playSound volume by Kapelle.note.
        return betont ? 1.6f : 1.0f;
    }
}
