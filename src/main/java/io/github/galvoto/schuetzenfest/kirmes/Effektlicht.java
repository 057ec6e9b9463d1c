package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Das <strong>Effektlicht</strong> der Fahrgeschäfte – eine reine Funktion aus
 * <em>fahrgeschaeft</em>, aktueller <em>Bodenschein</em>-Stimmung und Zeit in Schlägen.
 *
 * <p>Je <em>Phrase</em> ({@link #PHRASE_TAKTE} Takte) hat das Fahrgeschäft <em>genau ein</em>
 * {@link #bild Bild}, das alle Strahler zusammen halten; beim Wechsel blenden die Strahler über den
 * ersten Takt vom alten ins neue Bild.
 */
public final class Effektlicht {

    /** Wie der Lichtkegel eines Strahlers geworfen wird. */
    public enum Art {
        /** Schwenkt mit dem Bild der Phrase (Moving Head). */
        MOVING_HEAD,
        /** Blitzt im Takt, ohne Kegel. */
        STROBO,
        /** Breiter Streustrahler mit eigener, ruhiger Bewegung. */
        PAR;

        /** Halber Öffnungswinkel des Kegels, in Grad. */
        public double kegelWinkel() {
            // The PAR throws a cone twice as wide as the other kinds, 13° against 6.5° half-angle.
            return switch (this) {
                case PAR -> 13.0;
                default -> KEGEL_WINKEL;
            };
        }

        /** Anteil an der {@link Anlage#kegelLaenge}. */
        public float laengenAnteil() {
            // A PAR cone reaches three quarters of the rig's cone length, e.g. 96 × 0.75 = 72 on
            // the Musikexpress.
            return this == PAR ? 0.75F : 1.0F;
        }

        public boolean kegel() {
            return this != STROBO;
        }
    }

    /**
     * Ein Scheinwerfer auf der Traverse.
     *
     * @param nr Nummer innerhalb des Fahrgeschäfts – verstimmt die Phasen der Strahler gegeneinander.
     */
    public record Strahler(Art art, float x, float y, float z, boolean gehaeuse, int nr) {
        /** Seite des Strahlers (±1), nach dem Vorzeichen von x. */
        public int seite() {
            // A spotlight exactly at x = 0 counts as the right side (+1).
            return x < 0 ? -1 : 1;
        }
    }

    /** Das Scheinwerferbild eines Fahrgeschäfts. */
    public record Anlage(String fahrgeschaeft, float kegelLaenge, List<Strahler> strahler) {}

    /** Halber Öffnungswinkel des Kegels, in Grad. */
    public static final double KEGEL_WINKEL = 6.5;

    /** Takte je Phrase; je Phrase gilt ein Bild. */
    public static final int PHRASE_TAKTE = 8;
    /** Takte am Ende jeder Phrase, in denen der Strobo blitzt. */
    public static final int STROBO_TAKTE = 2;
    /** Anteil eines Halbschlags, den ein Blitz leuchtet. */
    public static final double BLITZ_ANTEIL = 0.3;

    /**
     * Built once when the class loads. fuer() takes the first match, so ride names must stay
     * unique in this list.
     */
    public static final List<Anlage> ANLAGEN =
            List.of(breakDance(), musikexpress(), autoscooter());

    private Effektlicht() {}

    /** Das Scheinwerferbild eines Fahrgeschäfts. Ein <em>unbekanntes</em> bleibt leer. */
    public static Optional<Anlage> fuer(String fahrgeschaeft) {
        // A null or unknown name matches nothing and gives an empty Optional.
        return ANLAGEN.stream().filter(a -> a.fahrgeschaeft().equals(fahrgeschaeft)).findFirst();
    }

    /** Break Dance. */
    private static Anlage breakDance() {
        float wz = 84.0F;
        float turm = 88.0F;
        float kopf = -94.0F;
        float px = 38.0F;
        float po = -132.0F;
        float pz = 88.0F;
        List<Strahler> s = new ArrayList<>();
        int nr = 0;
        // The left side (-1) is built first, so nr counts on across both sides, 0–11 here, and
        // stays unique per rig.
        for (int seite = -1; seite <= 1; seite += 2) {
            s.add(new Strahler(Art.MOVING_HEAD, seite * turm, kopf, wz - 4.0F, false, nr++));
            s.add(new Strahler(Art.MOVING_HEAD, seite * px, po + 8.0F, pz - 2.0F, false, nr++));
            s.add(new Strahler(Art.MOVING_HEAD, seite * 44.0F, -20.0F, wz - 2.0F, true, nr++));
            s.add(new Strahler(Art.MOVING_HEAD, seite * 66.0F, -16.0F, wz - 2.0F, true, nr++));
            s.add(new Strahler(Art.STROBO, seite * turm, -72.0F, wz - 0.5F, true, nr++));
            s.add(new Strahler(Art.STROBO, seite * 22.0F, -6.0F, wz - 0.5F, true, nr++));
        }
        return new Anlage("break_dance", 112.0F, List.copyOf(s));
    }

    /** Musikexpress – Moving Heads und PARs je Seite, dazu zwei Strobos. */
    private static Anlage musikexpress() {
        float y = -45.0F;
        float z = -58.0F;
        float turm = 88.0F;
        float turmVorn = 50.0F;
        List<Strahler> s = new ArrayList<>();
        int nr = 0;
        for (int seite = -1; seite <= 1; seite += 2) {
            for (float x : new float[] {16.0F, 48.0F, 80.0F}) {
                s.add(new Strahler(Art.MOVING_HEAD, seite * x, y, z, true, nr++));
            }
            s.add(new Strahler(Art.STROBO, seite * turm, -72.0F, turmVorn - 0.5F, true, nr++));
            s.add(new Strahler(Art.STROBO, seite * 90.0F, -56.0F, -70.5F, true, nr++));
            for (float x : new float[] {32.0F, 64.0F}) {
                s.add(new Strahler(Art.PAR, seite * x, y, z + 14.0F, true, nr++));
            }
        }
        return new Anlage("musikexpress", 96.0F, List.copyOf(s));
    }

    /** Autoscooter – Koordinaten in Vielfachen von {@code px}. */
    private static Anlage autoscooter() {
        float px = 16.0F;
        // -53, a single layer just under the roof, shared by the Moving Heads and PARs.
        float dach = 24.0F - 5 * px + 3.0F;
        List<Strahler> s = new ArrayList<>();
        int nr = 0;
        for (int seite = -1; seite <= 1; seite += 2) {
            for (float z : new float[] {7.0F, 12.0F, 17.0F}) { // drei Moving Heads je Seite
                s.add(new Strahler(Art.MOVING_HEAD, seite * 3.5F * px, dach, z * px, true, nr++));
            }
            for (float z : new float[] {9.5F, 14.5F}) { // PARs dazwischen
                s.add(new Strahler(Art.PAR, seite * 1.25F * px, dach, z * px, true, nr++));
            }
            // Works out to x = ±64, y = -40, z = 310.5.
            s.add(new Strahler(Art.STROBO, seite * 4.0F * px, 24.0F - 4.0F * px, 19.4375F * px - 0.5F, true, nr++));
        }
        // The cone length is 112 blocks, the same as the Break Dance.
        return new Anlage("autoscooter", 7.0F * px, List.copyOf(s));
    }

    // --- die Choreografie: reine Funktionen der Zeit ---

    /** Der Takt zur Schlagzahl; negative Zeiten zählen als Takt 0. */
    static long takt(Bodenschein.Schein schein, double schlaege) {
        // For example, with 4 beats per bar, 9.5 beats fall in bar 2.
        return (long) Math.floor(Math.max(0.0, schlaege) / schein.schlaegeJeTakt());
    }

    /**
     * Das <strong>Bild</strong> einer {@link #PHRASE_TAKTE Phrase} – drei Bilder im Wechsel, die alle
     * Strahler zusammen halten.
     */
    public static int bild(long phrase) {
        // floorMod keeps the result in 0..2 for any phrase. Phrase 0 shows the fan (default), 1
        // the circle, 2 the counter-swing.
        return Math.floorMod(phrase, 3);
    }

    /** {@code [x, y, z]}-Richtung des Kegels. */
    public static double[] richtung(Strahler strahler, Bodenschein.Schein schein, double schlaege) {
        double t = Math.max(0.0, schlaege);
        int spt = schein.schlaegeJeTakt();
        // Der PAR folgt keinem Bild, sondern seiner eigenen ruhigen Bewegung.
        if (strahler.art() == Art.PAR) {
            // The tilt swings between 10° and 30° over four bars. nr is added as a phase in
            // radians, so PARs drift apart.
            double neigung = Math.toRadians(20.0 + 10.0 * Math.sin(2 * Math.PI * t / (4.0 * spt) + strahler.nr()));
            double schwenk = strahler.seite() * Math.toRadians(15.0)
                    * Math.sin(2 * Math.PI * t / (2.0 * spt) + strahler.nr() * 0.7);
            return new double[] {
                Math.sin(neigung) * Math.sin(schwenk), Math.cos(neigung), -Math.sin(neigung) * Math.cos(schwenk)
            };
        }
        // With 4 beats per bar a phrase spans 32 beats. At t = 33 it is phrase 1 with imPhrase 1,
        // so w = glatt(0.25) = 0.15625.
        long phrase = takt(schein, t) / PHRASE_TAKTE;
        double imPhrase = t - phrase * PHRASE_TAKTE * spt; // Schläge seit Beginn der Phrase
        double[] jetzt = richtungImBild(strahler, spt, t, bild(phrase));
        // Über den ersten Takt einer Phrase blendet die Richtung vom alten Bild ins neue, statt zu
        // springen. In der ersten Phrase gibt es kein altes Bild.
        if (phrase == 0 || imPhrase >= spt) {
            return jetzt;
        }
        // phrase ≥ 1 here, so phrase - 1 never goes negative.
        double[] vorher = richtungImBild(strahler, spt, t, bild(phrase - 1));
        double w = glatt(imPhrase / spt); // 0 am Bildwechsel → 1 nach einem Takt
        // A linear blend of two unit vectors is shorter than 1, so the result is normalised again.
        return normiert(new double[] {
            vorher[0] * (1 - w) + jetzt[0] * w, vorher[1] * (1 - w) + jetzt[1] * w, vorher[2] * (1 - w) + jetzt[2] * w
        });
    }

    /** Die Richtung eines Strahlers in <em>einem</em> Bild der Regie. */
    private static double[] richtungImBild(Strahler s, int spt, double t, int bild) {
        double neigung;
        double schwenk;
        switch (bild) {
            case 1 -> {
                // Kreisbewegung, je Strahler in der Phase versetzt.
                double kreis = 2 * Math.PI * t / (2.0 * spt) + s.nr() * Math.PI / 4;
                schwenk = Math.toRadians(45.0) * Math.sin(kreis);
                neigung = Math.toRadians(38.0 + 16.0 * Math.cos(kreis));
            }
            case 2 -> {
                // Gegenläufiger Schwenk der Seiten bei fester Neigung.
                schwenk = -s.seite() * Math.toRadians(38.0) * Math.sin(2 * Math.PI * t / (2.0 * spt));
                neigung = Math.toRadians(52.0);
            }
            default -> {
                // Fächer nach außen, die Neigung wogt langsam.
                schwenk = s.seite() * Math.toRadians(18.0 + 32.0 * Math.sin(2 * Math.PI * t / (2.0 * spt)));
                neigung = Math.toRadians(40.0 + 14.0 * Math.sin(2 * Math.PI * t / (4.0 * spt)));
            }
        }
        // A tilt of 0 points along +y. With a pan of 0 the cone leans towards -z.
        return new double[] {Math.sin(neigung) * Math.sin(schwenk), Math.cos(neigung), -Math.sin(neigung) * Math.cos(schwenk)};
    }

    /** Farbe des Kegels nach der Stimmung, je Strahler versetzt. */
    public static int farbe(Strahler strahler, Bodenschein.Schein schein, double schlaege) {
        // Der PAR wechselt seine Farbe nur auf ganzen Schlägen.
        if (strahler.art() == Art.PAR) {
            int spt = schein.schlaegeJeTakt();
            // The PAR colour jumps a whole bar per beat, shifted by nr % 3 bars. For example, 5.7
            // beats with nr 4 gives (5 + 1) × 4 = 24.
            return Bodenschein.farbe(schein, (Math.floor(Math.max(0.0, schlaege)) + (strahler.nr() % 3)) * spt);
        }
        // Odd-numbered spotlights run one bar ahead in colour, so neighbours differ.
        return Bodenschein.farbe(schein, Math.max(0.0, schlaege)
                + (strahler.nr() % 2) * schein.schlaegeJeTakt());
    }

    /** Intensität des Kegels – die Stärke der Stimmung, um 20 % angehoben, höchstens 1. */
    public static float helligkeit(Bodenschein.Schein schein, double schlaege) {
        // For example, a strength of 0.9 gives 1.08, which is capped at 1.
        return Math.min(1.0F, Bodenschein.staerke(schein, schlaege) * 1.2F);
    }

    /**
     * Ob ein Strahler jetzt <em>blitzt</em>. Nur Strobos blitzen, und nur in den letzten
     * {@link #STROBO_TAKTE} Takten jeder {@link #PHRASE_TAKTE Phrase}: je Halbschlag abwechselnd
     * links und rechts, für {@link #BLITZ_ANTEIL} des Halbschlags.
     */
    public static boolean blitzt(Strahler strahler, Bodenschein.Schein schein, double schlaege) {
        if (strahler.art() != Art.STROBO || schlaege < 0) {
            return false;
        }
        // Only bars 6 and 7 of each eight-bar phrase pass on.
        long imPhrase = Math.floorMod(takt(schein, schlaege), PHRASE_TAKTE);
        if (imPhrase < PHRASE_TAKTE - STROBO_TAKTE) {
            return false;
        }
        double halbe = schlaege * 2.0;
        long h = (long) Math.floor(halbe);
        // On even half-beats the left side flashes, on odd ones the right. Each flash lasts 0.15
        // beats. For example, 3.1 beats gives half-beat 6 with remainder 0.2, so the left side
        // flashes.
        return halbe - h < BLITZ_ANTEIL && Math.floorMod(h + (strahler.seite() > 0 ? 1 : 0), 2L) == 0;
    }

    /** Smoothstep von 0 nach 1 über {@code x ∈ [0,1]}. */
    private static double glatt(double x) {
        double u = Math.max(0, Math.min(1, x));
        return u * u * (3 - 2 * u);
    }

    private static double[] normiert(double[] v) {
        double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // When the old and new directions cancel out, the cone points straight along +y instead of
        // dividing by zero.
        return l < 1e-9 ? new double[] {0, 1, 0} : new double[] {v[0] / l, v[1] / l, v[2] / l};
    }
}
