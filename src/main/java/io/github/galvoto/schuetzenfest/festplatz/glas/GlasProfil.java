package io.github.galvoto.schuetzenfest.festplatz.glas;

import java.util.ArrayList;
import java.util.List;

/**
 * Das Profil eines Glases als (Zeile, Radius)-Paare in Pixeln.
 *
 * Zeile 0 ist die Oberkante des Blocks, Zeile {@link #ZEILEN} die Unterkante.
 * Das Profil besteht aus dem Kelch, der die Flüssigkeit hält, und dem Fuß
 * darunter; dazu je Füllstufe eine Pegelzeile und eine Schaumhöhe.
 */
public final class GlasProfil {

    /** Zeilen (und Pixel) pro Block. */
    public static final double ZEILEN = 32.0;

    private final double[] kelchZeilen;
    private final double[] kelchRadien;
    private final double[] fussZeilen;
    private final double[] fussRadien;
    private final double inhaltUnten;
    private final double wand;
    /** Je Füllstufe: Pegelzeile und Schaumhöhe in Zeilen. */
    private final double[] pegel;
    private final double[] schaum;

    /**
     * Das Gefäß ist zwei Paarlisten: der Kelch (Zeilen streng steigend,
     * mindestens zwei) und der Fuß darunter (Zeilen nicht fallend, ab dem
     * Kelchende). {@code inhaltUnten} liegt im Kelch unterhalb des Rands,
     * {@code wand} in 0 … 0,5. {@code pegel} und {@code schaum} sind gleich
     * lang, mindestens eine Stufe; der Pegel steigt mit jeder Stufe.
     */
    public GlasProfil(List<? extends List<? extends Number>> kelch,
                      List<? extends List<? extends Number>> fuss,
                      double inhaltUnten, double wand,
                      List<? extends Number> pegel, List<? extends Number> schaum) {
        // randZeile and kelchEnde read the first and last kelch row. With fewer than two rows, the
        // cup would have no height.
        if (kelch.size() < 2) {
            throw new IllegalArgumentException("Kelch braucht mindestens zwei Zeilen");
        }
        kelchZeilen = new double[kelch.size()];
        kelchRadien = new double[kelch.size()];
        // Kelch rows must rise strictly. Foot rows may repeat, so a radius jump can sit on one
        // row, as the stem-to-foot step at row 27 does in tulpe.
        paare(kelch, kelchZeilen, kelchRadien, true);
        fussZeilen = new double[fuss.size()];
        fussRadien = new double[fuss.size()];
        paare(fuss, fussZeilen, fussRadien, false);
        // The foot may start exactly at the kelch end, as tulpe does at row 21.
        if (fussZeilen.length > 0 && fussZeilen[0] < kelchEnde()) {
            throw new IllegalArgumentException("Fuß beginnt über dem Kelchende");
        }
        // Rows count downward, so the content floor must lie below the rim (greater row) and no
        // lower than the kelch end.
        if (!(inhaltUnten > randZeile() && inhaltUnten <= kelchEnde())) {
            throw new IllegalArgumentException("inhalt_unten außerhalb des Kelchs: " + inhaltUnten);
        }
        // A wall below 0.5 keeps the inner radius above half the outer one.
        if (!(wand >= 0.0 && wand < 0.5)) {
            throw new IllegalArgumentException("Wandstärke außerhalb 0 … 0,5: " + wand);
        }
        if (pegel.isEmpty() || pegel.size() != schaum.size()) {
            throw new IllegalArgumentException("pegel und schaum brauchen gleich viele Stufen (mindestens eine)");
        }
        this.inhaltUnten = inhaltUnten;
        this.wand = wand;
        this.pegel = new double[pegel.size()];
        this.schaum = new double[schaum.size()];
        for (int i = 0; i < this.pegel.length; i++) {
            double p = pegel.get(i).doubleValue();
            double s = schaum.get(i).doubleValue();
            // Pegel zwischen Rand und Inhaltsboden, Schaum zwischen 0 und Pegel
            if (!(p >= randZeile() && p < inhaltUnten && s >= 0.0 && s <= p)) {
                throw new IllegalArgumentException("Stufe " + (i + 1) + " außerhalb des Kelchs: "
                    + "Pegel " + p + ", Schaum " + s);
            }
            // Equal rows are allowed, but a higher stage index may not sit lower. The last index
            // is the full glass (see voll).
            if (i > 0 && p > this.pegel[i - 1]) {
                throw new IllegalArgumentException("Pegel muss mit mehr Schlucken steigen (Zeile fallen): Stufe " + (i + 1));
            }
            this.pegel[i] = p;
            this.schaum[i] = s;
        }
    }

    private static void paare(List<? extends List<? extends Number>> quelle,
                              double[] zeilen, double[] radien, boolean streng) {
        for (int i = 0; i < zeilen.length; i++) {
            List<? extends Number> p = quelle.get(i);
            if (p.size() != 2) {
                throw new IllegalArgumentException("Profilpunkt braucht {Zeile, Radius}: " + p);
            }
            zeilen[i] = p.get(0).doubleValue();
            radien[i] = p.get(1).doubleValue();
            // The negated test on the radius also rejects NaN.
            if (!Double.isFinite(zeilen[i]) || !(radien[i] >= 0.0) || !Double.isFinite(radien[i])
                || zeilen[i] < 0.0 || zeilen[i] > ZEILEN) {
                throw new IllegalArgumentException("Profilpunkt ungültig: " + p);
            }
            if (i > 0 && (streng ? zeilen[i] <= zeilen[i - 1] : zeilen[i] < zeilen[i - 1])) {
                throw new IllegalArgumentException("Profilzeilen müssen steigen: " + p);
            }
        }
    }

    /** Die Tulpe: zehn Kelchringe aus {@link TulpenForm}, Stiel und Fuß,
        vier Füllstufen. */
    public static GlasProfil tulpe() {
        // The rim is at row 4 and the kelch end at row 21. The foot list starts at 21 as well.
        double[] ringe = {4, 6, 8, 10, 12, 14, 16, 18, 19.5, 21};
        List<List<Double>> kelch = new ArrayList<>();
        for (double z : ringe) {
            kelch.add(List.of(z, TulpenForm.radiusPx(z)));
        }
        double stiel = 0.8;
        double fuss = 6.5;
        List<List<Double>> unten = List.of(
            List.<Double>of(21.0, stiel), List.<Double>of(27.0, stiel),
            List.<Double>of(27.0, fuss), List.<Double>of(30.0, fuss));
        // Vier Füllstufen — Pegel und Schaum kommen aus TulpenForm.
        List<Double> pegel = new ArrayList<>();
        List<Double> schaum = new ArrayList<>();
        for (int rest = 1; rest <= 4; rest++) {
            pegel.add(TulpenForm.pegelZeile(rest, 4));
            schaum.add(TulpenForm.schaumZeilen(rest, 4));
        }
        // 20.7 lies between rim 4 and kelch end 21. A wall of 0.07 makes the inner radius 93 % of
        // the outer.
        return new GlasProfil(kelch, unten, 20.7, 0.07, pegel, schaum);
    }

    // ---- Maße --------------------------------------------------------------

    /** Der Glasrand in Zeilen — hier sitzt die Lippe. */
    public double randZeile() {
        return kelchZeilen[0];
    }

    /** Das Kelchende in Zeilen, ab dem der Fuß beginnt. */
    public double kelchEnde() {
        return kelchZeilen[kelchZeilen.length - 1];
    }

    /** Die unterste Zeile von Kelch und Fuß. */
    public double fussEnde() {
        return fussZeilen.length > 0 ? Math.max(kelchEnde(), fussZeilen[fussZeilen.length - 1]) : kelchEnde();
    }

    /** Die unterste Zeile des Inhalts. */
    public double inhaltUnten() {
        return inhaltUnten;
    }

    public double wand() {
        return wand;
    }

    /** Die Zeilen der Kelchringe, als Kopie. */
    public double[] kelchZeilen() {
        // This returns a copy, so callers cannot change the profile.
        return kelchZeilen.clone();
    }

    /** Zeilen ([0]) und Radien ([1]) vom Kelchende über den Fuß. */
    public double[][] unterteil() {
        // Column 0 repeats the kelch end with the last kelch radius, so the lower outline joins
        // the cup. For tulpe the rows are 21, 21, 27, 27, 30.
        double[][] aus = new double[2][fussZeilen.length + 1];
        aus[0][0] = kelchEnde();
        aus[1][0] = kelchRadien[kelchRadien.length - 1];
        for (int i = 0; i < fussZeilen.length; i++) {
            aus[0][i + 1] = fussZeilen[i];
            aus[1][i + 1] = fussRadien[i];
        }
        return aus;
    }

    // ---- Geometrie ---------------------------------------------------------

    /** Außenradius des Kelchs bei Zeile z, in Pixeln — linear zwischen den Stufen. */
    public double radiusPx(double zeile) {
        return interpolieren(kelchZeilen, kelchRadien, zeile);
    }

    /** {@link #radiusPx(double)} in Blockeinheiten. */
    public double radius(double zeile) {
        return radiusPx(zeile) / ZEILEN;
    }

    /** Kelch oder Fuß — der äußere Radius in Blockeinheiten. */
    public double umrissRadius(double zeile) {
        // At exactly the kelch end, and whenever there is no foot, the kelch radius counts.
        if (zeile <= kelchEnde() || fussZeilen.length == 0) {
            return radius(zeile);
        }
        return interpolieren(fussZeilen, fussRadien, zeile) / ZEILEN;
    }

    /** Der größte Radius über Kelch und Fuß, in Blockeinheiten. */
    public double maxRadius() {
        double m = 0.0;
        for (double r : kelchRadien) {
            m = Math.max(m, r);
        }
        for (double r : fussRadien) {
            m = Math.max(m, r);
        }
        return m / ZEILEN;
    }

    /**
     * Innenradius bei Zeile z, auf den Bereich vom Rand bis zum Inhaltsboden
     * begrenzt: außen mal (1 − Wandstärke).
     */
    public double innen(double zeile) {
        // Rows above the rim use the rim radius, and rows below the floor use the floor radius.
        // Example: outer 10 px with wall 0.07 gives 10/32 × 0.93 ≈ 0.291 blocks.
        return radius(Math.max(randZeile(), Math.min(inhaltUnten, zeile))) * (1.0 - wand);
    }

    private static double interpolieren(double[] zeilen, double[] radien, double zeile) {
        // Outside the listed rows the nearest end radius holds; there is no extrapolation.
        if (zeile <= zeilen[0]) {
            return radien[0];
        }
        for (int i = 1; i < zeilen.length; i++) {
            if (zeile <= zeilen[i]) {
                double spanne = zeilen[i] - zeilen[i - 1];
                if (spanne <= 0.0) {
                    return radien[i - 1]; // Sprung auf gleicher Zeile: der vorherige Radius zählt
                }
                double t = (zeile - zeilen[i - 1]) / spanne;
                return radien[i - 1] + (radien[i] - radien[i - 1]) * t;
            }
        }
        return radien[radien.length - 1];
    }

    // ---- Rechnungen --------------------------------------------------------

    /** Höhe über der Unterkante (0…1) zu einer Zeile. */
    public static double hoehe(double zeile) {
        // Row 0 gives 1.0, row 8 gives 0.75 and row 32 gives 0.0. zeile is the inverse.
        return (ZEILEN - zeile) / ZEILEN;
    }

    /** Zeile zur Höhe über der Unterkante (0…1). */
    public static double zeile(double hoehe) {
        return ZEILEN - hoehe * ZEILEN;
    }

    // ---- Füllstufen --------------------------------------------------------

    /** Anzahl der Füllstufen. */
    public int stufen() {
        return pegel.length;
    }

    /** Die Pegelzeile der gezeigten Stufe. */
    public double pegelZeile(int rest, int voll) {
        return pegel[stufe(rest, voll)];
    }

    /** Die Schaumhöhe in Zeilen bei der gezeigten Stufe. */
    public double schaumZeilen(int rest, int voll) {
        return schaum[stufe(rest, voll)];
    }

    /** Ob die gezeigte Stufe die volle ist. */
    public boolean voll(int rest, int voll) {
        return stufe(rest, voll) == pegel.length - 1;
    }

    /**
     * Bildet {@code rest} von {@code voll} Schlucken auf den Index einer
     * Füllstufe ab: gerundet und auf 1 … Stufenzahl gekappt.
     */
    int stufe(int rest, int voll) {
        // A voll below 1 counts as 1. rest is clamped to 1 … voll, so an empty glass still shows
        // the lowest stage.
        int v = Math.max(1, voll);
        int r = Math.max(1, Math.min(rest, v));
        int n = pegel.length;
        // When voll equals the stage count, rest is the stage directly; otherwise it is scaled.
        // Example: 4 stages, voll 8, rest 3 gives round(1.5) = 2, which is index 1. rest 1 gives
        // round(0.5) = 1, which is index 0.
        int s = v == n ? r : (int)Math.round(r * (double)n / v);
        return Math.max(1, Math.min(s, n)) - 1;
    }
}
