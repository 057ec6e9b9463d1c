package io.github.galvoto.schuetzenfest.erdbau;

/**
 * Der Arbeitszyklus des Baggers — ein purer Zeitplan, ohne Welt und ohne Entity.
 *
 * <p>Diese Klasse rechnet nur die Gelenkwinkel aus und hängt nicht von Minecraft-Klassen ab.
 */
public final class Baggerarbeit {

    /** Länge eines Arbeitszyklus in Sekunden. */
    public static final int HUB = 60;

    /** Wie tief der Bagger in den Boden greift, in Blöcken. */
    public static final double GRABEN = 0.5;

    static final float SEITE = 1.4F;

    public record Stellung(float drehung, float ausleger, float stiel, float loeffel) {}

    /** Die Haltung während der Fahrt. */
    public static final Stellung FAHRT = new Stellung(0f, -0.30f, 0.60f, 0.80f);

    /**
     * Die Zeitpunkte der Schlüsselstellungen als Anteile eines Zyklus, von Null bis Eins; sie
     * gehören paarweise zu {@link #SCHLUESSEL}. Erste und letzte Stellung sind gleich, damit der
     * Zyklus nahtlos von vorn beginnt.
     */
    private static final float[] ZEIT   = {0f, .20f, .40f, .55f, .70f, .88f, 1f};
    /**
     * Must have exactly as many entries as ZEIT, paired by index.
     */
    private static final Stellung[] SCHLUESSEL = {
            new Stellung(1.4f, -0.50f,  0.20f, -0.80f),
            new Stellung(0f,   -0.50f, -0.20f, -0.30f),
            new Stellung(0f,    0.10f, -0.50f, -0.30f),
            new Stellung(0f,    0.15f,  0.30f,  0.90f),
            new Stellung(0f,   -0.60f,  0.30f,  0.90f),
            new Stellung(1.4f, -0.60f,  0.30f,  0.90f),
            new Stellung(1.4f, -0.50f,  0.20f, -0.80f),
    };

    private Baggerarbeit() {}

    /**
     * Die Haltung des Baggers {@code seit} Sekunden nach Arbeitsbeginn; bei negativer Zeit die
     * Fahrstellung.
     */
    public static Stellung stellung(double seit) {
        // Any negative time, including the time before work starts, gives the driving pose instead
        // of a cycle pose.
        if (seit < 0) return FAHRT;
        // For a non-negative time, f lies in [0, 1): 75 s gives 15 / 60 = 0.25, which falls
        // between the keys at 0.20 and 0.40.
        double f = (seit % HUB) / HUB;
        for (int i = 1; i < ZEIT.length; i++) {
            if (f <= ZEIT[i]) {
                // ZEIT must rise strictly, or this divides by zero. For f = 0.25: t = 0.05 / 0.20
                // = 0.25, and the smoothstep gives s ≈ 0.156.
                double t = (f - ZEIT[i - 1]) / (ZEIT[i] - ZEIT[i - 1]);
                // Smoothstep: die Gelenke fahren sanft an und halten sanft.
                float s = (float) (t * t * (3 - 2 * t));
                Stellung a = SCHLUESSEL[i - 1], b = SCHLUESSEL[i];
                return new Stellung(lerp(a.drehung, b.drehung, s), lerp(a.ausleger, b.ausleger, s),
                        lerp(a.stiel, b.stiel, s), lerp(a.loeffel, b.loeffel, s));
            }
        }
        // Reached only when no key time is at least f, for example when seit is NaN.
        return SCHLUESSEL[SCHLUESSEL.length - 1];
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
