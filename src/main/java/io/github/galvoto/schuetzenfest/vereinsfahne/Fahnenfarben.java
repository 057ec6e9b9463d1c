package io.github.galvoto.schuetzenfest.vereinsfahne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vereinsfarben auf Banner-Farbstoffe legen: jede Haupt- oder Zweitfarbe landet
 * auf dem Vanilla-Farbstoff, der ihr im Farbton am nächsten liegt.
 *
 * <p>Unbunte Farben werden je nach Helligkeit schwarz, grau, hellgrau oder weiß.
 * Fallen Tuch und Band auf denselben Farbstoff, wird das Band schwarz oder weiß,
 * je nachdem, was sich vom Tuch abhebt.</p>
 */
public final class Fahnenfarben {

    private Fahnenfarben() {
    }

    /** „name" &#8594; RGB der Vanilla-Farbstoffe/Bannerfarben. */
    static final Map<String, Integer> FARBSTOFFE = new LinkedHashMap<>();

    static {
        FARBSTOFFE.put("white", 0xF9FFFE);
        FARBSTOFFE.put("orange", 0xF9801D);
        FARBSTOFFE.put("magenta", 0xC74EBD);
        FARBSTOFFE.put("light_blue", 0x3AB3DA);
        FARBSTOFFE.put("yellow", 0xFED83D);
        FARBSTOFFE.put("lime", 0x80C71F);
        FARBSTOFFE.put("pink", 0xF38BAA);
        FARBSTOFFE.put("gray", 0x474F52);
        FARBSTOFFE.put("light_gray", 0x9D9D97);
        FARBSTOFFE.put("cyan", 0x169C9C);
        FARBSTOFFE.put("purple", 0x8932B8);
        FARBSTOFFE.put("blue", 0x3C44AA);
        FARBSTOFFE.put("brown", 0x835432);
        FARBSTOFFE.put("green", 0x5E7C16);
        FARBSTOFFE.put("red", 0xB02E26);
        FARBSTOFFE.put("black", 0x1D1D21);
    }

    /** Farbton &#8594; { Stoff, Mittelpunkt des Farbtons } für die {@code δ}-Entfernung. */
    private static final Object[][] FARBTOENE = {
            {"red", 0},
            {"orange", 30},
            {"yellow", 55},
            {"lime", 90},
            {"green", 125},
            {"cyan", 180},
            {"light_blue", 205},
            {"blue", 235},
            {"purple", 275},
            {"magenta", 305},
            {"red", 360},
    };

    /** Der Vanilla-Farbstoff, dessen Stoff der Farbe {@code rgb} im Farbton am nächsten liegt. */
    public static String naechster(int rgb) {
        // Channels are scaled to 0..1. For example 0x80C71F gives r≈0.50, g≈0.78 and b≈0.12.
        double r = ((rgb >> 16) & 0xFF) / 255.0;
        double g = ((rgb >> 8) & 0xFF) / 255.0;
        double b = (rgb & 0xFF) / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        // The max == 0 guard stops pure black from dividing by zero. Any grey with r == g == b has
        // saturation 0.
        double saettigung = max == 0 ? 0 : (max - min) / max;
        // Unbunte oder sehr dunkle Farben bekommen einen Grauwert nach Helligkeit.
        if (saettigung < 0.2 || max < 0.15) {
            if (max < 0.25) {
                return "black";
            }
            // 0x9D9D97 has max≈0.616, so it becomes light_gray. 0x474F52 has max≈0.32, so it
            // becomes gray.
            return max < 0.5 ? "gray" : max < 0.8 ? "light_gray" : "white";
        }

        double ton = farbton(r, g, b, max, min);
        String best = "red";
        double bestAbstand = Double.MAX_VALUE;
        // Red appears at both 0° and 360°, so 350° lands on red and not on magenta. Because the
        // comparison is strict (<), a tie keeps the earlier entry.
        for (Object[] f : FARBTOENE) {
            double abstand = Math.abs(ton - (Integer) f[1]);
            if (abstand < bestAbstand) {
                bestAbstand = abstand;
                best = (String) f[0];
            }
        }
        // Dunkles Orange und dunkles Rot unter 30° sind Braun.
        if ((best.equals("orange") || (best.equals("red") && ton < 30)) && max < 0.6) {
            return "brown";
        }
        // Helles, blasses Rot oder Magenta ist Pink.
        if ((best.equals("red") || best.equals("magenta")) && saettigung < 0.5 && max > 0.8) {
            return "pink";
        }
        return best;
    }

    /**
     * This requires max > min, otherwise d is 0. naechster only calls it with saturation ≥ 0.2,
     * which guarantees that. Java's % keeps the sign, so r=1, g=0, b=0.5 gives -30, which the last
     * line turns into 330.
     */
    static double farbton(double r, double g, double b, double max, double min) {
        double d = max - min;
        double h;
        if (max == r) {
            h = ((g - b) / d) % 6;
        } else if (max == g) {
            h = (b - r) / d + 2;
        } else {
            h = (r - g) / d + 4;
        }
        h *= 60;
        return h < 0 ? h + 360 : h;
    }

    /**
     * Die zwei Farbstoffe einer Fahne &#8212; { Tuch, Band }. Unterscheiden sich Tuch
     * und Band nicht, bekommt das Band den stärker kontrastierenden Stoff (hell auf
     * dunklem Tuch, dunkel auf hellem).
     */
    public static String[] paar(int hauptfarbe, int zweitfarbe) {
        String tuch = naechster(hauptfarbe);
        String band = naechster(zweitfarbe);
        if (band.equals(tuch)) {
            // Einfarbiger Verein: hell auf dunklem, dunkel auf hellem Grund.
            band = hell(FARBSTOFFE.get(tuch)) ? "black" : "white";
        }
        return new String[]{tuch, band};
    }

    static boolean hell(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // The weights add up to 1000, so 128_000 means a weighted brightness above 128 of 255.
        // White 0xF9FFFE gives 253_092, so it is light.
        return r * 299 + g * 587 + b * 114 > 128_000;
    }
}
