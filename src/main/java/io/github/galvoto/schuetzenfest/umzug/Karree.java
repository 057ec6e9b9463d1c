package io.github.galvoto.schuetzenfest.umzug;

import io.github.galvoto.schuetzenfest.generation.GenerationsRegeln;

import net.minecraft.world.phys.Vec3;

/**
 * Die Ehrenabteilung als Karree vor der Tribüne: die Teilnehmer stehen in bis zu
 * {@link #MAX_GLIEDER} Gliedern auf drei Seiten eines Quadrats, die Seite zur Tribüne bleibt
 * offen. Dazu die Plätze von Vorstand und Ehrengästen, der Weg beim Abschreiten und der
 * Vorbeimarsch.
 */
public final class Karree {

    /** Abstand der Plätze auf einer Seite und zwischen den Gliedern. */
    public static final double ABSTAND = 1.5;
    /** Abstand des Karrees von der Tribüne. */
    public static final double FRONT_ABSTAND = 4.0;
    /** Abstand der ersten Rotte vor der Tribüne beim Vorbeimarsch. */
    public static final double MARSCH_ABSTAND = 2.0;
    public static final double MARSCH_AUSLAUF = 4.0;
    public static final double GLIEDABSTAND = 1.5;
    /** Höchstzahl der Glieder. */
    public static final int MAX_GLIEDER = 8;
    /** Höchstzahl nebeneinander beim Vorbeimarsch. */
    public static final int MAX_NEBENEINANDER = 3;
    /** Abstand nebeneinander Marschierender beim Vorbeimarsch. */
    public static final double ROTTENABSTAND = 1.25;

    private final Vec3 tribuene;
    private final Vec3 blick;
    private final Vec3 rechts;
    private final int anzahl;
    private final int jeSeite;
    private final int glieder;
    private final double seite;
    private final Vec3 mitte;
    private final double marschHalb;

    public Karree(Vec3 tribuene, Vec3 blick, int anzahl) {
        this(tribuene, blick, anzahl, Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /** Karree, das höchstens {@code maxBreite} breit und samt Frontabstand höchstens
     *  {@code maxTiefe} tief sein soll; die Glieder wachsen, bis es passt (höchstens
     *  {@link #MAX_GLIEDER}). */
    public Karree(Vec3 tribuene, Vec3 blick, int anzahl, double maxBreite, double maxTiefe) {
        Vec3 b = new Vec3(blick.x, 0, blick.z);
        // Height is dropped so the layout stays flat. A vertical or zero blick falls back to +z.
        this.blick = b.lengthSqr() < 1e-9 ? new Vec3(0, 0, 1) : b.normalize();
        this.tribuene = tribuene;
        this.rechts = new Vec3(-this.blick.z, 0, this.blick.x);
        // A negative anzahl is treated as 0.
        this.anzahl = Math.max(0, anzahl);
        // mehr Glieder machen die Seiten kürzer; so viele, bis das Karree in den Rahmen passt
        int g = 1;
        while (g < MAX_GLIEDER && !passt(this.anzahl, g, maxBreite, maxTiefe)) g++;
        this.glieder = g;
        this.jeSeite = jeSeite(this.anzahl, g);
        // The side has one spare ABSTAND so the corners stay empty. For example, jeSeite 4 gives a
        // side of 7.5.
        this.seite = (jeSeite + 1) * ABSTAND;
        // The open front edge of the inner glied lies FRONT_ABSTAND, 4 blocks, from the tribune.
        this.mitte = tribuene.add(this.blick.scale(FRONT_ABSTAND + seite / 2));
        // halbe Breite der Vorbeimarschbahn: mindestens die halbe Seite, höchstens 4 Blöcke
        // mehr, sonst begrenzt durch maxBreite
        this.marschHalb = Math.max(seite / 2, Math.min(seite / 2 + FRONT_ABSTAND, maxBreite / 2));
    }

    /** Plätze je Seite bei {@code glieder} Tiefe: die Teilnehmer eines Glieds verteilen sich
     *  auf drei Seiten. */
    private static int jeSeite(int anzahl, int glieder) {
        // Ceiling division twice: 20 people in 2 glieder give 10 per glied, and ceil(10/3) gives 4
        // per side.
        int marschBreite = (anzahl + glieder - 1) / glieder;
        // The minimum of 1 keeps seite positive and the divisions in platz() valid even for anzahl
        // 0.
        return Math.max(1, (marschBreite + MAX_NEBENEINANDER - 1) / MAX_NEBENEINANDER);
    }

    /** Passt das Karree mit {@code glieder} Gliedern in Breite und Tiefe (samt Frontabstand)? */
    static boolean passt(int anzahl, int glieder, double maxBreite, double maxTiefe) {
        int marschBreite = jeSeite(anzahl, glieder);
        double seite = (marschBreite + 1) * ABSTAND;
        // Outer glieder widen both sides but deepen only the rear, because the tribune side is
        // open.
        double aussen = (glieder - 1) * ABSTAND;
        return seite + 2 * aussen <= maxBreite + 1e-9
                && FRONT_ABSTAND + seite + aussen <= maxTiefe + 1e-9;
    }

    public int glieder() { return glieder; }

    /** Mittelpunkt des Karrees, vor der Tribüne in Blickrichtung. */
    public Vec3 mitte() { return mitte; }

    /** Standpunkt der Tribüne. */
    public Vec3 tribuene() { return tribuene; }

    /** Seitenlänge des inneren Glieds. */
    public double seite() { return seite; }

    /** Punkt ab der Mitte: {@code seitlich} (>0 rechts) und {@code vor} (>0 weg von der Tribüne). */
    private Vec3 lokal(double seitlich, double vor) {
        return mitte.add(rechts.scale(seitlich)).add(blick.scale(vor));
    }

    /** Ziel an {@code p} mit Blick zur Mitte. */
    private Formation.Ziel nachInnen(Vec3 p) {
        return new Formation.Ziel(p, Formation.yaw(mitte.subtract(p)));
    }

    // ---- Aufstellung ----

    /** Der {@code i}-te Platz: Glied für Glied von innen nach außen, je Glied die linke,
     *  hintere und rechte Seite; Blick zur Mitte. */
    public Formation.Ziel platz(int i) {
        // Indices beyond capacity stay in the outermost glied. Surplus ones within it stay on the
        // right side.
        int glied = Math.min(glieder - 1, i / (3 * jeSeite));
        int k = i - glied * 3 * jeSeite;
        int seiteNr = Math.min(2, k / jeSeite);
        int j = k - seiteNr * jeSeite;
        double h = seite / 2;
        double a = h + glied * ABSTAND; // äußere Glieder weiter von der Mitte
        // This always equals ABSTAND, because seite is (jeSeite+1)*ABSTAND.
        double schritt = seite / (jeSeite + 1);
        return new Formation.Ziel(seitenplatz(seiteNr, j, a, schritt),
            nachInnen(seitenplatz(seiteNr, j, h, schritt)).yaw());
    }

    private Vec3 seitenplatz(int seiteNr, int j, double abstand, double schritt) {
        double h = seite / 2;
        return switch (seiteNr) {
            // The numbering runs around the square: left from front to back, rear from left to
            // right, right from back to front.
            case 0 -> lokal(-abstand, -h + (j + 1) * schritt);       // links
            case 1 -> lokal(-h + (j + 1) * schritt, abstand);        // hinten, von der Tribüne weg
            default -> lokal(abstand, h - (j + 1) * schritt);        // rechts
        };
    }

    /** Vorstand an der Tribüne nach rechts aufgereiht, Blick in Blickrichtung. */
    public Formation.Ziel vorstandPlatz(int j) {
        // The row starts 2 blocks to the right of the tribune, with ABSTAND between neighbours.
        Vec3 p = tribuene.add(rechts.scale(2.0 + j * ABSTAND));
        return new Formation.Ziel(p, Formation.yaw(blick));
    }

    /** Ehrenplatz {@code j} an der Tribüne, seitlich versetzt laut {@link GenerationsRegeln};
     *  Blick in Blickrichtung. */
    public Formation.Ziel ehrenPlatz(int j) {
        Vec3 p = tribuene.add(rechts.scale(GenerationsRegeln.ehrenplatzSeitlich(j, ABSTAND)));
        return new Formation.Ziel(p, Formation.yaw(blick));
    }

    // ---- Abschreiten ----

    /** Einrückung des Abschreitwegs von den Seiten. */
    private double einzug() { return Math.min(FRONT_ABSTAND / 2, seite / 4); }

    /** Position nach {@code strecke} Blöcken auf dem Abschreitweg innerhalb des Karrees;
     *  Blick in Laufrichtung. */
    public Formation.Ziel abschreiten(double strecke) {
        double h = seite / 2;
        double e = einzug();
        // The U-shaped path starts and ends at the open front edge (-h).
        Vec3[] weg = {
            lokal(-h + e, -h), // links vorn
            lokal(-h + e, h - e), // links hinten
            lokal(h - e, h - e), // rechts hinten
            lokal(h - e, -h) // rechts vorn
        };
        double rest = Math.max(0, strecke);
        for (int i = 1; i < weg.length; i++) {
            Vec3 von = weg[i - 1];
            Vec3 nach = weg[i];
            double l = von.distanceTo(nach);
            // The last segment takes any overshoot. Since t is capped at 1, a long strecke stops
            // at the right front end.
            if (rest <= l || i == weg.length - 1) {
                double t = l == 0 ? 1 : Math.min(1, rest / l);
                return new Formation.Ziel(von.lerp(nach, t), Formation.yaw(nach.subtract(von)));
            }
            rest -= l;
        }
        // Not reachable, because the last segment always returns.
        throw new IllegalStateException();
    }

    /** Gesamtlänge des Abschreitwegs. */
    public double abschreitLaenge() { return 3 * seite - 4 * einzug(); }

    // ---- Vorbeimarsch ----

    /** Marschierer je Rotte beim Vorbeimarsch. */
    public int nebeneinander() { return Math.min(MAX_NEBENEINANDER, glieder); }

    /** Platz des {@code i}-ten Marschierers nach {@code strecke} Blöcken: quer vor der Tribüne
     *  nach rechts, die Rotten im Abstand {@link #ABSTAND} hintereinander. */
    public Formation.Ziel vorbeimarsch(double strecke, int i) {
        int n = nebeneinander();
        double start = -marschHalb;
        // At strecke 0 the first rotte stands at -marschHalb. Each later rotte trails by ABSTAND
        // along the march.
        double seitlich = start + strecke - (i / n) * ABSTAND;
        // Members of one rotte stand one behind another, away from the tribune, ROTTENABSTAND
        // apart.
        double vor = MARSCH_ABSTAND + (i % n) * ROTTENABSTAND;
        Vec3 p = tribuene.add(blick.scale(vor)).add(rechts.scale(seitlich));
        return new Formation.Ziel(p, Formation.yaw(rechts));
    }

    /** Ob der {@code i}-te Marschierer nach {@code strecke} schon losgegangen ist. */
    public boolean losgegangen(double strecke, int i) {
        // This matches the moment seitlich in vorbeimarsch reaches the start -marschHalb.
        return strecke - (i / nebeneinander()) * ABSTAND >= 0;
    }

    /** Strecke, bis die letzte Rotte die Vorbeimarschbahn durchquert hat. */
    public double vorbeimarschLaenge(int marschierer) {
        int n = nebeneinander();
        // This is ceiling division with at least one rotte. For example, 7 marchers with n 3 make
        // 3 rotten, so the length is 2*marschHalb + 3.
        int reihen = (Math.max(1, marschierer) + n - 1) / n;
        return 2 * marschHalb + (reihen - 1) * ABSTAND;
    }

    public int anzahl() { return anzahl; }
}
