package io.github.galvoto.schuetzenfest.client.musik;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Die Spielhaltung der Musiker im Spielmannszug.
 *
 * <p>Jede Rolle hat feste Armwinkel; der Takt läuft als Sinus über die Ticks und bewegt je nach
 * Instrument Schlägel, Finger oder den Kopf mit.
 */
public final class Musikerhaltung {
    private Musikerhaltung() {}

    /** Winkel von Ober- und Unterarm rechts und links sowie das Nicken des Kopfes, in Bogenmaß. */
    public record Winkel(
        float rx, float ry, float rz, float rfx, float rfz, float lx, float ly, float lz, float lfx,
        float lfz, float nicken
    ) {}

    /** Winkelgeschwindigkeit des Takts pro Tick: ein Takt alle zehn Ticks. */
    static final float VIERTEL = 0.62831855f;

    /**
     * Cuts off the negative half of a sine. A part then moves on one half of the cycle and rests
     * on the other.
     */
    private static float auf(float x) {
        return Math.max(0, x);
    }

    /** Die Haltung für die Rolle zum Zeitpunkt {@code t} in Ticks. */
    public static Winkel winkel(Musikerrolle rolle, float t) {
        // VIERTEL is 2π/10, so schlag repeats every 10 ticks, halbschlag every 20 and atem every
        // 40.
        float schlag = Mth.sin(t * VIERTEL);
        float halbschlag = Mth.sin(t * VIERTEL / 2);
        // Fine tremor of ±0.04 rad, repeating about every 4.8 ticks (2π/1.3).
        float zittern = Mth.sin(t * 1.3f) * 0.04f;
        // Leichtes Nicken beim Atmen der Bläser.
        float atem = Mth.sin(t * VIERTEL / 4) * 0.03f;

        // The switch has no default, so every Musikerrolle constant must have a case here or the
        // code does not compile. For the snare drum, auf(schlag) and auf(-schlag) move the right
        // forearm in the first half of the 10-tick cycle and the left in the second.
        return switch (rolle) {
            // Die Schlägel schlagen abwechselnd rechts und links.
            case KLEINE_TROMMEL -> new Winkel(
                -0.754f, -0.206f, -0.419f, -0.35f * auf(schlag), -0.003f,
                -0.772f, 0.182f, 0.364f, -0.35f * auf(-schlag), 0.003f,
                0
            );
            // One stroke per 20 ticks, made by tilting the right upper arm sideways.
            case GROSSE_TROMMEL -> new Winkel(
                -0.779f, 0.017f, 0.081f + 0.3f * auf(halbschlag), -0.008f, -0.009f,
                -0.328f, 0.369f, 0.306f, -1.036f, 0.009f,
                0
            );
            case BECKEN -> new Winkel(
                // Beide Teller bewegen sich gegeneinander.
                -0.858f, -0.298f, -0.373f + 0.3f * auf(halbschlag), 0, -0.023f,
                -0.801f, 0.167f, 0.558f - 0.3f * auf(halbschlag), -0.023f, -0.017f,
                0
            );
            case QUERFLOETE -> new Winkel(
                -0.425f, 0.082f, 0.076f, -1.581f + zittern, 0.001f,
                -0.972f, 0.618f, 0.350f, -0.421f - zittern, 0.129f,
                atem
            );
            case LYRA -> new Winkel(
                -1.284f, -0.305f, 0.210f, -0.968f - 0.25f * auf(schlag), -0.090f,
                -1.040f, 0.513f, 0.370f, -0.085f, 0.044f,
                0
            );
            case TROMPETE -> new Winkel(
                -1.329f, -0.523f, -0.262f, -0.040f - zittern, -0.019f,
                -0.984f, 0.480f, 0.292f, -0.484f, 0.093f,
                atem
            );
            case KLARINETTE -> new Winkel(
                -0.798f, -0.241f, -0.538f, -0.040f - zittern, -0.007f,
                -0.695f, 0.518f, 0.375f, -0.703f + zittern, 0.170f,
                atem
            );
            case HORN -> new Winkel(
                -1.067f, -0.472f, -0.149f, -0.468f + zittern, -0.166f,
                -0.684f, 0.226f, 0.442f, -0.339f, 0.092f,
                atem
            );
            // halbschlag is not clamped here, so the slide arm swings both ways by up to 0.15 rad.
            case POSAUNE -> new Winkel(
                -1.081f + 0.15f * halbschlag, -0.441f, -0.306f, 0, -0.045f,
                -0.771f, 0.495f, 0.351f, -0.740f, 0.168f,
                atem
            );
            case TUBA -> new Winkel(
                -0.841f, -0.372f, -0.266f, -0.536f + zittern, -0.123f,
                -0.390f, 0.226f, 0.423f, -0.694f, -0.017f,
                atem
            );
            // The two mallets alternate over the 20-tick cycle, one per half.
            case PAUKE -> new Winkel(
                -0.420f, -0.133f, -0.352f, -0.601f - 0.3f * auf(halbschlag), -0.033f,
                -0.424f, 0.121f, 0.336f, -0.598f - 0.3f * auf(-halbschlag), 0.072f,
                0
            );
            case TAMBOURSTAB -> new Winkel(
                -0.359f + 0.2f * halbschlag, -0.127f, -0.094f, -1.151f, -0.006f,
                -0.101f, 0.092f, 0.159f, -0.291f, 0.043f,
                0
            );
            // Sine on the x angle and cosine on the z angle trace a loop. The left arm lags by 0.5
            // rad, about 0.8 ticks.
            case TAKTSTOCK -> new Winkel(
                // Der rechte Arm schlägt den Takt im Kreis, der linke schwingt versetzt mit.
                -0.846f + 0.25f * schlag, -0.315f, -0.043f + 0.15f * Mth.cos(t * VIERTEL), -1.161f, -0.021f,
                -0.550f + 0.12f * Mth.sin(t * VIERTEL + 0.5f), 0.337f, 0.060f, -1.347f, 0.008f,
                Mth.sin(t * VIERTEL) * 0.05f
            );
        };
    }

    /** Legt die Haltung in die Arm-Teile des Modells. */
    public static void stellen(Winkel w, ModelPart rechts, ModelPart links) {
        // Sets absolute angles and does not add to them. Both arm parts need a child named
        // "schuetzenfest_unterarm". The forearm's y angle is left as it is.
        rechts.xRot = w.rx();
        rechts.yRot = w.ry();
        rechts.zRot = w.rz();
        var ru = rechts.getChild("schuetzenfest_unterarm");
        ru.xRot = w.rfx();
        ru.zRot = w.rfz();

        links.xRot = w.lx();
        links.yRot = w.ly();
        links.zRot = w.lz();
        var lu = links.getChild("schuetzenfest_unterarm");
        lu.xRot = w.lfx();
        lu.zRot = w.lfz();
    }
}
