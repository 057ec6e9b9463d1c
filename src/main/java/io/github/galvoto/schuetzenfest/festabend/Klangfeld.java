package io.github.galvoto.schuetzenfest.festabend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Was ein Zuhoerer von den Lautsprecherbloecken hoert: je naeher eine Box,
 * desto lauter. Die Boxen werden zu wenigen Klangquellen zusammengefasst.
 */
public final class Klangfeld {
    private Klangfeld() {}

    /** Frequenzband einer Box. */
    public enum Band {
        HOCH,
        BASS
    }

    /**
     * ort is where the sound comes from and pegel its loudness. Pegel 0 at the ear means silence.
     */
    public static record Ergebnis(Vec3 ort, float pegel) {}

    /** Auf welchem Band ein Block spielt; null, wenn er keine Box ist. */
    public static Band band(Block block) {
        // SUBWOOFER alone plays bass. The DJ_PULT counts as a treble box.
        if (block == BuehnenBloecke.SUBWOOFER) return Band.BASS;
        if (block == FestabendBloecke.LAUTSPRECHER || block == BuehnenBloecke.LINE_ARRAY
                || block == BuehnenBloecke.LINE_ARRAY_OBEN
                || block == BuehnenBloecke.MONITORBOX || block == FestabendBloecke.DJ_PULT) return Band.HOCH;
        return null;
    }

    /** Reichweite eines Bandes in Bloecken. */
    public static double reichweite(Band band) {
        return band == Band.BASS ? REICHWEITE_BASS : REICHWEITE_HOCH;
    }

    /** Die Mitte eines Boxenblocks. */
    public static Vec3 mitte(BlockPos box) {
        return Vec3.atCenterOf(box);
    }

    public static final double REICHWEITE_HOCH = 64;
    public static final double REICHWEITE_BASS = 48;

    /** Pegel einer einzelnen Box direkt am Ohr. */
    public static final float PEGEL_EINZELN = 0.55f;

    /** Kosinusgrenze, ab der zwei Boxen zur selben Seite gehoeren. */
    static final double GLEICHE_SEITE = 0.5;

    /** Kosinusgrenze, ab der zwei Boxen zur selben Richtung gehoeren. */
    static final double GLEICHE_RICHTUNG = 0.7;

    /** Gesamtzahl der Klangquellen. */
    public static final int QUELLEN_GESAMT = 8;
    /** Davon fuer den Bass. */
    public static final int QUELLEN_BASS = 2;

    /** Wie viele Quellen ein Band bekommt; mit Bass teilen sich die Hoehen den Rest. */
    public static int quellen(Band band, boolean mitBass) {
        // With bass: 2 bass plus 6 treble = 8. Without: all 8 go to treble.
        return band == Band.BASS ? QUELLEN_BASS : mitBass ? QUELLEN_GESAMT - QUELLEN_BASS : QUELLEN_GESAMT;
    }

    /** Die Boxen zu zwei Seiten zusammengefasst. */
    public static Ergebnis[] seiten(List<Vec3> boxen, Vec3 ohr, double reichweite) {
        // The 0.5 cosine threshold (about 60°) groups more loosely than GLEICHE_RICHTUNG (0.7,
        // about 46°).
        return richtungen(boxen, ohr, reichweite, 2, GLEICHE_SEITE);
    }

    /** Die Boxen zu hoechstens anzahl Richtungen zusammengefasst. */
    public static Ergebnis[] richtungen(List<Vec3> boxen, Vec3 ohr, double reichweite, int anzahl) {
        return richtungen(boxen, ohr, reichweite, anzahl, GLEICHE_RICHTUNG);
    }

    /**
     * The result always has anzahl entries. Slots without a group stay silent at the ear.
     */
    private static Ergebnis[] richtungen(List<Vec3> boxen, Vec3 ohr, double reichweite, int anzahl, double grenze) {
        Ergebnis still = new Ergebnis(ohr, 0f);
        Ergebnis[] aus = new Ergebnis[anzahl];
        Arrays.fill(aus, still);
        List<Vec3> hoerbar = new ArrayList<>();
        for (Vec3 b : boxen) {
            // Boxes at or beyond the range contribute 0 and are left out.
            if (beitrag(b.distanceTo(ohr), reichweite) > 0f) hoerbar.add(b);
        }
        if (hoerbar.isEmpty() || anzahl <= 0) return aus;
        // die naechsten Boxen werden zuerst zu Ankern
        hoerbar.sort(Comparator.comparingDouble(b -> b.distanceToSqr(ohr)));
        List<Vec3> anker = new ArrayList<>();
        List<List<Vec3>> gruppen = new ArrayList<>();
        for (Vec3 b : hoerbar) {
            Vec3 zu = b.subtract(ohr);
            int beste = -1;
            double besterKosinus = -2;
            for (int i = 0; i < anker.size(); i++) {
                Vec3 a = anker.get(i).subtract(ohr);
                // A box at the ear has no direction, so it counts as matching (cosine 1).
                double k = zu.lengthSqr() < 1.0e-6 || a.lengthSqr() < 1.0e-6
                        ? 1 : zu.normalize().dot(a.normalize());
                if (k > besterKosinus) { besterKosinus = k; beste = i; }
            }
            // neue Gruppe nur, wenn die Richtung abweicht und noch Platz ist
            if (beste < 0 || besterKosinus < grenze && anker.size() < anzahl) {
                anker.add(b);
                gruppen.add(new ArrayList<>(List.of(b)));
            } else {
                gruppen.get(beste).add(b);
            }
        }
        for (int i = 0; i < gruppen.size(); i++) {
            aus[i] = berechnen(gruppen.get(i), ohr, reichweite);
        }
        return aus;
    }

    /** Pegel einer Box im Abstand abstand, linear bis zur Reichweite abfallend. */
    public static float beitrag(double abstand, double reichweite) {
        // Falls linearly to 0 at the range, e.g. at 32 of 64 blocks the level is 0.275.
        return (float) (PEGEL_EINZELN * Math.max(0, 1 - abstand / reichweite));
    }

    /**
     * Alle Boxen als eine Klangquelle. Der Ort ist der Schwerpunkt, mit der
     * dritten Potenz des Pegels gewichtet; der Pegel ist die Summe, hoechstens 1.
     */
    public static Ergebnis berechnen(List<Vec3> boxen, Vec3 ohr, double reichweite) {
        double summe = 0, gewicht = 0, x = 0, y = 0, z = 0;
        for (Vec3 b : boxen) {
            float g = beitrag(b.distanceTo(ohr), reichweite);
            if (g <= 0) continue;
            summe += g;
            // Cubing pulls the source toward the loudest box. Levels 0.5 and 0.25 weigh 0.125
            // against about 0.016, roughly 8:1.
            double w = (double) g * g * g;
            gewicht += w;
            x += b.x * w;
            y += b.y * w;
            z += b.z * w;
        }
        if (gewicht <= 0) return new Ergebnis(ohr, 0f);
        return new Ergebnis(new Vec3(x / gewicht, y / gewicht, z / gewicht),
                (float) Math.min(1.0, summe));
    }
}
