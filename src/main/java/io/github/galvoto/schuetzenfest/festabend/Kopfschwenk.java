package io.github.galvoto.schuetzenfest.festabend;

/**
 * Die Schwenkbewegung der Lichtkoepfe: je Szene eine Folge von Bildern,
 * jedes eine Phrase lang, mit weichem Uebergang zum naechsten.
 * Bei WARM und FACKELN nur ein langsames, kleines Kreisen.
 */
public final class Kopfschwenk {
    private Kopfschwenk() {}

    /** Schlaege je Phrase. */
    public static final int PHRASE_SCHLAEGE = 16;
    /** Anzahl der Bilder, die nacheinander laufen. */
    static final int BILDER = 4;

    /** Groesste Neigung aus der Senkrechten, in Grad. */
    public static final double MAX_NEIGUNG = 50;

    /** Die Ticks in Schlaege umgerechnet; bei KONFETTI doppelt so schnell. */
    public static double schlaege(Lichtszene szene, double ticks) {
        // 10 ticks per beat, i.e. 120 beats per minute at 20 ticks per second.
        double s = ticks / 10.0;
        return szene == Lichtszene.KONFETTI ? s * 2 : s;
    }

    /** Richtung, normiert. {x,y,z}, y zeigt nach unten. */
    public static double[] richtung(Lichtszene szene, double ticks, int versatz) {
        if (szene == Lichtszene.WARM || szene == Lichtszene.FACKELN) {
            double t = ticks / 10.0;
            // Tilt swings between 2° and 10°. One turn of the pan takes 64 beats, or 640 ticks.
            return kugel(6 + 4 * Math.sin(t * Math.PI / 8 + versatz), t * Math.PI / 32 + versatz * Math.PI / 8);
        }
        double t = schlaege(szene, ticks);
        // floor keeps negative times in the right phrase. The four pictures cycle every 64 beats.
        long phrase = (long) Math.floor(t / PHRASE_SCHLAEGE);
        double imPhrase = t - phrase * (long) PHRASE_SCHLAEGE;
        int bild = (int) Math.floorMod(phrase, (long) BILDER);
        double[] jetzt = imBild(bild, t, versatz);
        // im ersten Schlag einer Phrase vom alten Bild ueberblenden
        if (imPhrase >= 1.0) return jetzt;
        double[] alt = imBild((int) Math.floorMod(phrase - 1, (long) BILDER), t, versatz);
        // u goes from 0 to 1 with flat ends, e.g. 0.5 at half a beat.
        double u = imPhrase * imPhrase * (3 - 2 * imPhrase);    // smoothstep
        // A blend of two unit vectors is shorter than 1, so it is normalized again.
        return normiert(new double[]{
                alt[0] * (1 - u) + jetzt[0] * u,
                alt[1] * (1 - u) + jetzt[1] * u,
                alt[2] * (1 - u) + jetzt[2] * u});
    }

    /** Die Bewegung eines Bildes zur Zeit t (in Schlaegen). */
    static double[] imBild(int bild, double t, int versatz) {
        double basis = versatz * Math.PI / 8;
        // Even offsets turn one way, odd offsets the other.
        boolean links = (versatz & 1) == 0;
        return switch (bild) {
            case 0 -> kugel(25 + 18 * Math.sin(t * Math.PI / 2), basis);
            case 1 -> kugel(32, basis + t * Math.PI / 4 * (links ? 1 : -1));
            case 2 -> kugel(40 * Math.sin(t * Math.PI / 4 + (links ? 0 : Math.PI)), 0);
            default -> kugel(15 + 25 * (0.5 + 0.5 * Math.sin(t * Math.PI / 2 - versatz * Math.PI / 4)),
                    basis + Math.PI / 2);
        };
    }

    /** Neigung (Grad) und Schwenk (Bogenmass) als Vektor. Neigung 0 = gerade nach unten. */
    static double[] kugel(double neigungGrad, double schwenk) {
        // Tilt is clamped to ±50°. A negative tilt points to the opposite side, which lets picture
        // 2 swing through the vertical.
        double n = Math.toRadians(Math.max(-MAX_NEIGUNG, Math.min(MAX_NEIGUNG, neigungGrad)));
        return new double[]{Math.sin(n) * Math.cos(schwenk), -Math.cos(n), Math.sin(n) * Math.sin(schwenk)};
    }

    /** Die Farbe des Kopfes aus der Palette, je Schlag. */
    public static int farbe(Lichtszene szene, double ticks, int versatz) {
        long schlag = (long) Math.floor(ticks / 10.0);
        return Lichtfarben.PALETTE[Lichtfarben.index(szene, schlag, versatz)];
    }

    private static double[] normiert(double[] v) {
        double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A vector of nearly zero length falls back to pointing straight down.
        return l < 1e-9 ? new double[]{0, -1, 0} : new double[]{v[0] / l, v[1] / l, v[2] / l};
    }
}
