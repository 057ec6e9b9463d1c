package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Lage und Farben der Gluehbirnen an der Süsswaren-Bude.
 *
 * <p>Koordinaten in Pixeln zu 1/8 Block, x ab der Mitte, y von oben gezaehlt
 * mit dem Boden bei {@link #BODEN}. Hoehen und Abstaende der Formeln sind in
 * Bloecken.</p>
 */
public final class SuesswarenLampen {

    /** Pixel je Block. */
    static final float JE_BLOCK = 8f;
    static final float SCHRITT = 4f;
    static final float BODEN = 24f;
    /**
     * Pixel offset that lifts a bulb off the surface it hangs on.
     */
    static final float BIRNE = 0.75f;

    public static final int BOGEN_LICHTER = 16;
    public static final int MARKISEN_LICHTER = 16;

    public static final int SAEULEN_LICHTER = 11;

    public static final int FAECHER_LICHTER = 28;
    /** Winkel der Strahlen in Grad. */
    static final float[] STRAHL_WINKEL = {50, 70, 90, 110, 130};
    /** Abstaende der Strahlenbirnen von der Faechermitte in Bloecken. */
    static final float[] STRAHL_ABSTAND = {1.95f};
    public static final int NEBEN_LICHTER = 10;

    public static final int HERZ_LICHTER = 8;

    public static final int LUTSCHER_LICHTER = 8;

    public static final int BLENDEN_LICHTER = 14;
    public static final int THEKEN_LICHTER = 28;

    /** z der Innenreihen in Bloecken. */
    static final float[] INNEN_REIHEN = {1.5f, 3.5f};

    public static final int INNEN_LICHTER = 14;

    /** Hoehen und Abstaende in Bloecken. */
    static final double MARKISE_HOEHE = 3.2;
    static final double BOGEN_TIEFER = 0.09;
    static final double UEBER_SCHILD = 0.12;
    static final double THEKE_HOEHE = 0.56;
    static final double INNEN_HOEHE = 2.92;

    /** Lichtgruppen, je mit der Riesenrad-Gruppe, deren Lauf sie folgen. */
    public enum Gruppe {
        BOGEN(RiesenradLichter.Gruppe.FELGE),
        MARKISE(RiesenradLichter.Gruppe.FELGE),
        SAEULE(RiesenradLichter.Gruppe.BEIN),
        FAECHER(RiesenradLichter.Gruppe.FELGE),
        STRAHL(RiesenradLichter.Gruppe.SPEICHE),
        NEBENFAECHER(RiesenradLichter.Gruppe.FELGE),
        HERZ(RiesenradLichter.Gruppe.FELGE),
        LUTSCHER(RiesenradLichter.Gruppe.FELGE),
        BLENDE(RiesenradLichter.Gruppe.FELGE),
        TRAUFE(RiesenradLichter.Gruppe.SOCKEL),
        THEKE(RiesenradLichter.Gruppe.SOCKEL),
        INNEN(RiesenradLichter.Gruppe.SOCKEL);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /** Die Riesenrad-Gruppe, deren Lauf diese Gruppe folgt. */
        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /**
     * @param gruppe Siehe {@link Gruppe}.
     * @param index  Position in der Gruppe, in der Laufrichtung gezaehlt.
     * @param anzahl Gruppengroesse, fuer die Phasenteilung.
     * @param platz  Teil der Gruppe, etwa Seite, Saeule oder Strahl.
     * @param x      x in Pixeln, 0 in der Mitte.
     * @param y      y in Pixeln, von oben gezaehlt.
     * @param z      z in Pixeln.
     */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

        /** Name aus Gruppe, Platz und Index. */
        public String name() {
            // The name is built from the ordinal, so reordering Gruppe renames every bulb. Gruppe,
            // platz and index together keep names unique.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        /** Farbe der Birne. */
        public RiesenradLichter.Farbe farbe() {
            return SuesswarenLampen.farbe(gruppe, index, platz);
        }

        /** y ab Boden in Bloecken. */
        public double hoehe() {
            // Inverse of hoehe(double).
            return (BODEN - y) / JE_BLOCK;
        }
    }

    private SuesswarenLampen() {
    }

    /** Hoehe in Bloecken zur y-Koordinate in Pixeln. */
    static float hoehe(double bloecke) {
        // 3.2 blocks gives 24 - 25.6 = -1.6.
        return (float) (BODEN - bloecke * JE_BLOCK);
    }

    /** Bloecke zu Pixeln. */
    static float px(double bloecke) {
        return (float) (bloecke * JE_BLOCK);
    }

    /** Liegt der Punkt sichtbar ueber der Schildoberkante und innerhalb des Aufsatzes? */
    static boolean sichtbarAmAufsatz(double x, double y) {
        // x + 4.5 turns the centred x into the 0..9 front coordinate. The clamp keeps
        // schildOberkante within that range.
        double kante = SuesswarenPlan.schildOberkante(Math.clamp(x + 4.5, 0, 9));
        return y > kante + UEBER_SCHILD && Math.abs(x) < 4.0125;
    }

    /** Alle Birnen der Bude; {@code anzahl} gilt je Gruppe und Platz. */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();

        // Bogen.
        float vorn = -BIRNE;
        for (int i = 0; i < BOGEN_LICHTER; i++) {
            // bx runs from 0.75 to 8.25 in half-block steps, symmetric about the middle at 4.5.
            double bx = 0.75 + i * 0.5;
            liste.add(new Platz(Gruppe.BOGEN, i, BOGEN_LICHTER, 0,
                    px(bx - 4.5),
                    hoehe(SuesswarenPlan.schildOberkante(bx) - BOGEN_TIEFER),
                    vorn));
        }

        // Markise.
        for (int i = 0; i < MARKISEN_LICHTER; i++) {
            liste.add(new Platz(Gruppe.MARKISE, i, MARKISEN_LICHTER, 0,
                    px(-3.75 + i * 0.5),
                    hoehe(MARKISE_HOEHE), 0f));
        }

        // Saeulen, vorn im Zickzack und an der Aussenseite.
        float saeuleVorn = px(-0.375) - BIRNE;
        float saeuleMitteZ = px(-0.1875);
        for (int seite = 0; seite < 2; seite++) {
            float vz = seite == 0 ? -1f : 1f;
            float mx = vz * px(SuesswarenKulisse.SAEULE_X);
            for (int i = 0; i < SAEULEN_LICHTER; i++) {
                // Alternating plus and minus BIRNE gives the zigzag. The outer row uses the
                // opposite offset in z.
                float zick = i % 2 == 0 ? -BIRNE : BIRNE;
                liste.add(new Platz(Gruppe.SAEULE, i, SAEULEN_LICHTER, seite, mx + zick,
                        hoehe(0.375 + i * 0.5), saeuleVorn));
                // Outer rows use platz 2 and 3, so they count and run apart from the front rows.
                liste.add(new Platz(Gruppe.SAEULE, i, SAEULEN_LICHTER, 2 + seite, vz * (px(4.5) + BIRNE),
                        hoehe(0.625 + i * 0.5), saeuleMitteZ - zick));
            }
        }

        // Faecher.
        float aufsatzZ = 0.7f;
        int n = 0;
        for (int i = 0; i < FAECHER_LICHTER; i++) {
            // 28 angles from 4 to 176 degrees, about 6.37 degrees apart.
            double w = Math.toRadians(4 + i * 172.0 / (FAECHER_LICHTER - 1));
            double r = SuesswarenKulisse.rand(w, SuesswarenKulisse.FAECHER_R,
                    SuesswarenKulisse.FAECHER_BLAETTER, SuesswarenKulisse.FAECHER_WELLE) - UEBER_SCHILD;
            double x = r * Math.cos(w), y = SuesswarenKulisse.FAECHER_Y + r * Math.sin(w);
            // Only kept bulbs advance n, so the indices stay gapless. anzahl 0 is filled in at the
            // end.
            if (sichtbarAmAufsatz(x, y) && !unterDemHerz(x, y))
                liste.add(new Platz(Gruppe.FAECHER, n++, 0, 0, px(x), hoehe(y), aufsatzZ));
        }

        // Strahlen im Faecher, nie unter dem Herzen.
        for (int s = 0; s < STRAHL_WINKEL.length; s++) {
            double w = Math.toRadians(STRAHL_WINKEL[s]);
            int k = 0;
            for (float r : STRAHL_ABSTAND) {
                double x = r * Math.cos(w), y = SuesswarenKulisse.FAECHER_Y + r * Math.sin(w);
                if (!sichtbarAmAufsatz(x, y)) continue;
                if (unterDemHerz(x, y)) continue;
                liste.add(new Platz(Gruppe.STRAHL, k++, 0, s,
                        px(x), hoehe(y), aufsatzZ));
            }
        }

        // Nebenfaecher.
        for (int seite = 0; seite < 2; seite++) {
            int m = 0;
            for (int i = 0; i < NEBEN_LICHTER; i++) {
                // The angles run from 176 down to 4 degrees, so the run goes the other way, about
                // 19.1 degrees per step.
                double w = Math.toRadians(176 - i * 172.0 / (NEBEN_LICHTER - 1));
                double r = SuesswarenKulisse.rand(w, SuesswarenKulisse.NEBEN_R,
                        SuesswarenKulisse.NEBEN_BLAETTER, SuesswarenKulisse.NEBEN_WELLE) - 0.1;
                double ax = SuesswarenKulisse.NEBEN_X + r * Math.cos(w);
                double y = SuesswarenKulisse.NEBEN_Y + r * Math.sin(w);
                double x = seite == 0 ? -ax : ax;
                if (!sichtbarAmAufsatz(x, y)) continue;
                // Im grossen Faecher entfaellt die Birne.
                if (SuesswarenKulisse.imGrossenFaecher(x, y)) continue;
                liste.add(new Platz(Gruppe.NEBENFAECHER, m++, 0, seite,
                        px(x), hoehe(y), aufsatzZ));
            }
        }

        // Herz.
        float herzZ = -0.3f;
        for (int i = 0; i < HERZ_LICHTER; i++) {
            // Scale 0.9 draws the bulbs inside the heart outline. Index 0 sits in the top notch,
            // then the bulbs follow in 45 degree steps.
            double[] p = SuesswarenKulisse.herzPunkt(i * 2 * Math.PI / HERZ_LICHTER, 0.9);
            liste.add(new Platz(Gruppe.HERZ, i, HERZ_LICHTER, 0,
                    px(p[0]), hoehe(p[1]), herzZ));
        }

        // Lutscher, je ein Kreis um die Mitte.
        float lutscherZ = -3.3f;
        double lr = 0.41000000000000003;
        for (int seite = 0; seite < 2; seite++) {
            double mx = (seite == 0 ? -1 : 1) * SuesswarenKulisse.SAEULE_X;
            for (int i = 0; i < LUTSCHER_LICHTER; i++) {
                double w = i * 2 * Math.PI / LUTSCHER_LICHTER;
                liste.add(new Platz(Gruppe.LUTSCHER, i, LUTSCHER_LICHTER, seite,
                        px(mx + lr * Math.sin(w)), hoehe(SuesswarenKulisse.LUTSCHER_Y + lr * Math.cos(w)), lutscherZ));
            }
        }

        // Seitenblenden und Traufe.
        for (int seite = 0; seite < 2; seite++) {
            float x = (seite == 0 ? -1 : 1) * (px(4.5) + BIRNE + 0.05f);
            for (int i = 0; i < BLENDEN_LICHTER; i++) {
                // z runs from 0.535 to 4.715 blocks, about 0.32 apart.
                double z = 0.535 + i * 4.18 / (BLENDEN_LICHTER - 1.0);
                liste.add(new Platz(Gruppe.BLENDE, i, BLENDEN_LICHTER, seite, x,
                        hoehe(SuesswarenKulisse.seitenOben(z) - UEBER_SCHILD), px(z)));
                liste.add(new Platz(Gruppe.TRAUFE, i, BLENDEN_LICHTER, seite, x,
                        hoehe(4.12), px(z)));
            }
        }

        // Theke.
        float thekeZ = px(1.0) - BIRNE - 0.05f;
        for (int i = 0; i < THEKEN_LICHTER; i++)
            liste.add(new Platz(Gruppe.THEKE, i, THEKEN_LICHTER, 0,
                    px(-3.375 + i * 0.25), hoehe(THEKE_HOEHE), thekeZ));

        // Innen.
        for (int reihe = 0; reihe < INNEN_REIHEN.length; reihe++)
            for (int i = 0; i < INNEN_LICHTER; i++)
                liste.add(new Platz(Gruppe.INNEN, i, INNEN_LICHTER, reihe,
                        px(-3.25 + i * 0.5), hoehe(INNEN_HOEHE), px(INNEN_REIHEN[reihe])));

        // Fehlende Gruppengroessen nachtragen.
        List<Platz> fertig = new ArrayList<>(liste.size());
        for (Platz p : liste) {
            if (p.anzahl() > 0) {
                fertig.add(p);
                continue;
            }
            int anzahl = (int) liste.stream()
                    .filter(q -> q.gruppe() == p.gruppe() && q.platz() == p.platz())
                    .count();
            fertig.add(new Platz(p.gruppe(), p.index(), anzahl, p.platz(), p.x(), p.y(), p.z()));
        }
        return List.copyOf(fertig);
    }

    /** Verdeckt das Herz den Punkt? */
    static boolean unterDemHerz(double x, double y) {
        // Works in blocks, like the fan positions it is called with.
        double halb = 0.6625;
        return Math.abs(x) < halb && y > 6.15;
    }

    /** Farbe einer Birne nach Gruppe, Index und Platz. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            case BOGEN -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.PINK;
            // Cycles through the first six Farbe constants in declaration order.
            case MARKISE, NEBENFAECHER, BLENDE, THEKE ->
                    RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case SAEULE -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            case FAECHER -> switch (index % 3) {
                case 0 -> RiesenradLichter.Farbe.PINK;
                case 1 -> RiesenradLichter.Farbe.WARMWEISS;
                default -> RiesenradLichter.Farbe.GELB;
            };
            case STRAHL -> switch (index) {
                case 0 -> RiesenradLichter.Farbe.ROT;
                case 1 -> RiesenradLichter.Farbe.ORANGE;
                case 2 -> RiesenradLichter.Farbe.GELB;
                default -> RiesenradLichter.Farbe.WARMWEISS;
            };
            case HERZ -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.PINK;
            // Odd bulbs are warm white. Even bulbs are pink on the left and green on the right.
            case LUTSCHER -> index % 2 == 1
                    ? RiesenradLichter.Farbe.WARMWEISS
                    : platz == 0 ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.GRUEN;
            case TRAUFE -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case INNEN -> RiesenradLichter.Farbe.WARMWEISS;
        };
    }

    /** Ob die Birne zur Zeit {@code zeit} leuchtet. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
        // Innenlichter leuchten immer.
        if (gruppe == Gruppe.INNEN) return true;
        // Alle anderen laufen wie die entsprechende Riesenrad-Gruppe.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
    }
}
