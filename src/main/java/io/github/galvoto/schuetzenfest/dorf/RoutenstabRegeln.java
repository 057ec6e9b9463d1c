package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Die Regeln des Routenstabs: Modi, Farbabgleich, Punktauswahl, Einrasten und
 * die Felder von Linien und Rastern. Reines Java ohne Minecraft-Typen.
 */
public final class RoutenstabRegeln {

    /** Bis zu diesem Abstand (in Bloecken) rastet ein Punkt ein. */
    public static final double EINRASTEN = 3.0;

    /** Radius (in Bloecken), in dem ein Punkt ausgewaehlt wird. */
    public static final double PUNKT_RADIUS = 2.0;

    /** Flaeche eines Aufstellpunkts: seitlich, vorn und hinten. */
    public static final double FLAECHE_HALB = 12.0;
    public static final double FLAECHE_VORN = 6.0;
    public static final double FLAECHE_HINTEN = 8.0;

    /** Abstand der Felder auf einer Linie (in Bloecken). */
    public static final double LINIEN_ABSTAND = 2.0;

    /** Die Modi des Routenstabs, der Reihe nach durchgeschaltet. */
    public enum Modus {
        UMZUGSROUTE,
        ANTRETEN,
        ZAPFENSTREICH,
        PARADE,
        ANZEIGEN;

        public Modus naechster() {
            // Wraps from ANZEIGEN back to UMZUGSROUTE, so the declaration order is the cycling
            // order.
            return values()[(ordinal() + 1) % values().length];
        }

        /** Der Sprachschluessel des Modusnamens, fuer Meldung und Anzeige. */
        public String sprachSchluessel() {
            // Locale.ROOT keeps lower-casing independent of the default locale. Renaming a
            // constant changes its key.
            return "dorf.schuetzenfest.routenstab.modus." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** Die 16 Grundfarben, gegen die abgeglichen wird. */
    static final int[] FARBEN = {
            0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA, 0xFED83D, 0x80C71F, 0xF38BAA, 0x474F52,
            0x9D9D97, 0x169C9C, 0x8932B8, 0x3C44AA, 0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21
    };

    private RoutenstabRegeln() {
    }

    /**
     * Index der Grundfarbe, die dieser Farbe am naechsten liegt. Abgleich im
     * HSB-Raum; der Farbtonabstand zaehlt nur mit der kleineren Saettigung,
     * damit unbunte Farben nicht am Farbton haengen.
     */
    public static int naechsteFarbe(int rgb) {
        double[] eigen = hsb(rgb);
        int beste = 0;
        double naechste = Double.MAX_VALUE;
        for (int i = 0; i < FARBEN.length; i++) {
            double[] farbe = hsb(FARBEN[i]);
            double dh = Math.abs(eigen[0] - farbe[0]);
            dh = Math.min(dh, 1.0 - dh); // der Farbkreis schliesst sich
            // The hue term is scaled by the smaller saturation, so grey and black match on
            // brightness alone. The strict comparison keeps the lower index on a tie.
            double d = 12 * dh * dh * Math.min(eigen[1], farbe[1])
                    + (eigen[1] - farbe[1]) * (eigen[1] - farbe[1])
                    + (eigen[2] - farbe[2]) * (eigen[2] - farbe[2]);
            if (d < naechste) {
                naechste = d;
                beste = i;
            }
        }
        return beste;
    }

    static double[] hsb(int rgb) {
        double r = ((rgb >> 16) & 0xFF) / 255.0;
        double g = ((rgb >> 8) & 0xFF) / 255.0;
        double b = (rgb & 0xFF) / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double c = max - min;
        double h;
        // A grey with no chroma has hue 0. Resulting hue lies in [0, 1), and saturation is 0 for
        // black.
        if (c == 0) {
            h = 0;
        } else if (max == r) {
            h = ((g - b) / c) / 6;
        } else if (max == g) {
            h = ((b - r) / c + 2) / 6;
        } else {
            h = ((r - g) / c + 4) / 6;
        }
        if (h < 0) {
            h += 1;
        }
        return new double[] { h, max == 0 ? 0 : c / max, max };
    }

    /**
     * Index des naechsten Punkts innerhalb des Radius, sonst -1. Unter
     * mehreren gewinnt der naechste.
     */
    public static int punktBei(List<Umzugsplan.Punkt> punkte, int x, int z, double radius) {
        int index = -1;
        double naechste = radius * radius;
        for (int i = 0; i < punkte.size(); i++) {
            double dx = punkte.get(i).x() - x;
            double dz = punkte.get(i).z() - z;
            double d = dx * dx + dz * dz;
            // The comparison uses squared distances, so radius 2 is compared against 4. With <=, a
            // later point at equal distance replaces an earlier one.
            if (d <= naechste) {
                naechste = d;
                index = i;
            }
        }
        return index;
    }

    /** Liegt der Paradeort innerhalb des Radius. */
    public static boolean nahe(Umzugsplan.Paradeort ort, int x, int z, double radius) {
        double dx = ort.x() - x;
        double dz = ort.z() - z;
        return dx * dx + dz * dz <= radius * radius;
    }

    /** Rastet einen Punkt auf den naechsten Mittelpunkt im Abstand EINRASTEN ein, sonst bleibt er. */
    public static int[] einrasten(int x, int z, List<int[]> mitte) {
        int[] beste = { x, z };
        double naechste = EINRASTEN * EINRASTEN;
        for (int[] m : mitte) {
            double dx = m[0] - x;
            double dz = m[1] - z;
            double d = dx * dx + dz * dz;
            // On equal distance the later centre wins. The result is always a new array, never an
            // element of mitte.
            if (d <= naechste) {
                naechste = d;
                beste = new int[] { m[0], m[1] };
            }
        }
        return beste;
    }

    /** Blickrichtung, nach hinten gespiegelt. */
    public static float gegenueber(float yaw) {
        return normal(yaw + 180);
    }

    /** Blickrichtung, um 45° weitergedreht. */
    public static float drehen(float blick) {
        return normal(blick + 45);
    }

    static float normal(float w) {
        // Java's remainder keeps the sign of the dividend, so -90 becomes 270. The result lies in
        // [0, 360).
        float r = w % 360;
        return r < 0 ? r + 360 : r;
    }

    /** Einheitsvektor der Blickrichtung (Minecraft-Yaw). */
    public static double[] richtung(float yaw) {
        double w = Math.toRadians(yaw);
        // Yaw 0 points to +z, and yaw 90 to -x.
        return new double[] { -Math.sin(w), Math.cos(w) };
    }

    /**
     * Liegt der Punkt (px, pz) in der Flaeche des Aufstellpunkts (fx, fz) mit
     * Blickrichtung (bx, bz).
     */
    public static boolean inFlaeche(double fx, double fz, double bx, double bz, double px,
            double pz) {
        double dx = px - fx;
        double dz = pz - fz;
        double vor = dx * bx + dz * bz;
        // This assumes (bx, bz) is a unit vector, so that vor and quer are in blocks. The area is
        // 24 wide, 6 ahead and 8 behind.
        double quer = -dx * bz + dz * bx;
        return Math.abs(quer) <= FLAECHE_HALB && vor <= FLAECHE_VORN && vor >= -FLAECHE_HINTEN;
    }

    /** Welcher Zugteil sich aufstellt; ohne Besonderheit die erste Kompanie. */
    public static Zugordnung.Zugteil zugteil(boolean vorstand, boolean instrument,
            boolean fahne) {
        return zugteil(vorstand, instrument, fahne, Zugordnung.Zugteil.KOMPANIE_1);
    }

    /**
     * Wie {@link #zugteil(boolean, boolean, boolean)}, aber mit frei waehlbarem
     * Zugteil {@code sonst} fuer alle uebrigen.
     */
    public static Zugordnung.Zugteil zugteil(boolean vorstand, boolean instrument,
            boolean fahne, Zugordnung.Zugteil sonst) {
        // The priority is vorstand, then instrument, then fahne.
        if (vorstand) {
            return Zugordnung.Zugteil.VORSTAND;
        }
        if (instrument) {
            return Zugordnung.Zugteil.SPIELMANNSZUG;
        }
        if (fahne) {
            return Zugordnung.Zugteil.FAHNENABORDNUNG;
        }
        return sonst;
    }

    /**
     * Felder entlang eines Linienzugs im Abstand {@code abstand}. Der Rest
     * laeuft von Abschnitt zu Abschnitt weiter.
     */
    public static List<int[]> linie(List<int[]> punkte, double abstand) {
        List<int[]> felder = new ArrayList<>();
        double rest = 0;
        for (int i = 0; i + 1 < punkte.size(); i++) {
            int[] start = punkte.get(i);
            int[] ende = punkte.get(i + 1);
            double len = Math.hypot(ende[0] - start[0], ende[1] - start[1]);
            double s = rest;
            // The remainder carries over between segments. Example with abstand 2 and a segment of
            // length 5: fields at 0, 2 and 4, then s is 6 and the next segment starts at 1. A
            // zero-length segment adds nothing and passes the remainder on. Fewer than two points
            // give an empty list.
            for (; s < len; s += abstand) {
                double t = s / len;
                // von der Blockmitte aus gerechnet
                felder.add(new int[] {
                        (int) Math.floor(start[0] + 0.5 + (ende[0] - start[0]) * t),
                        (int) Math.floor(start[1] + 0.5 + (ende[1] - start[1]) * t) });
            }
            rest = s - len;
        }
        return felder;
    }

    /**
     * Felder vom reihenden Aufstellen: Glieder im Abstand 2 hinter (fx, fz),
     * jedes quer von -breite/2 bis breite/2.
     */
    public static List<int[]> raster(int fx, int fz, float blick, int breite, int glieder) {
        double[] r = richtung(blick);
        int bx = (int) Math.round(r[0]);
        int bz = (int) Math.round(r[1]);
        // Yaw 45 gives about 0.707 on both axes, and both round to 1. The snap keeps rows
        // axis-aligned. An exact tie goes to the x axis.
        if (bx != 0 && bz != 0) {
            // Schraeg gehalten: auf die staerkere Achse legen
            if (Math.abs(r[0]) >= Math.abs(r[1])) {
                bz = 0;
            } else {
                bx = 0;
            }
        }
        List<int[]> felder = new ArrayList<>();
        // q runs from -halb to halb inclusive, so an even width of 4 yields 5 fields per rank.
        // Glieder of zero or less give an empty list.
        int halb = breite / 2;
        for (int g = 0; g < glieder; g++) {
            for (int q = -halb; q <= halb; q++) {
                // Ranks step backwards against the view direction, two blocks each. q runs
                // perpendicular to it.
                felder.add(new int[] { fx - bx * g * 2 - bz * q, fz - bz * g * 2 + bx * q });
            }
        }
        return felder;
    }
}
