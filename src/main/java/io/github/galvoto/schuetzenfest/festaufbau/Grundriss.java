/*
 * Lays out the festival ground and turns a plan into one numbered sequence of build steps. It
 * combines fixed rectangular areas with the stand locations of a plan, giving the areas, buildings
 * and rides that belong to that plan. The area list and building list are computed once per plan
 * and cached in synchronized methods. Build indices count first every cell of every area, then
 * every building step in list order, then one step per ride. Teardown reverses this: rides first,
 * then building steps from the last building backwards, skipping buildings in BLEIBT_STEHEN unless
 * it is a rebuild.
 */
package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.FestzeltPlan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Der Grundriss des Festplatzes: die Flächen, auf denen gebaut wird, die Bauwerke und
 * Fahrgeschäfte eines Plans und die Reihenfolge der Auf- und Abbauschritte.
 */
public final class Grundriss {

    /** X der Zeltmitte auf dem Stellplatz des kleinen Zelts. */
    public static final int ZELT_MITTE = 10;

    /** Der Basis-Platz. */
    public static final int X_VON = -1;
    /**
     * Bounds are inclusive, so the base area spans x from -1 to 31, a width of 33.
     */
    public static final int X_BIS = 31;
    public static final int Z_VON = -1;
    /**
     * The depth of the base area follows the depth of the small tent, so both change together.
     */
    public static final int Z_BIS = FestzeltPlan.KLEIN.tiefe();

    /** Freie Höhe über dem Basis-Platz. */
    public static final int FREI_HOEHE = 12;

    /** Stellen von Wagen, Stand und Imbiss. */
    public static final int WAGEN_X = ZELT_MITTE + 15;
    public static final int WAGEN_Z = 24;
    public static final int STAND_X = WAGEN_X;
    public static final int STAND_Z = 1;

    public static final int IMBISS_X = ZELT_MITTE + 16;
    public static final int IMBISS_Z = 37;

    /** Die Kirmes-Zeile links vom Basis-Platz. */
    public static final int KIRMES_X_VON = -ZELT_MITTE - 3;
    /**
     * With ZELT_MITTE = 10 this is -13, so the fair row covers x -13 to -2 and ends one cell
     * before the base area at -1.
     */
    public static final int KIRMES_X_BIS = -2;
    public static final int KIRMES_MITTE = -7;
    public static final int BUDE_Z = 1;
    public static final int RIESENRAD_Z = 21;
    public static final int KARUSSELL_Z = 41;
    public static final int KIRMES_FREI_HOEHE = 28;

    /** Eine RECHTECKIGE Zone des Platzes. */
    public record Flaeche(int xVon, int xBis, int zVon, int zBis, int freiHoehe) {
        /**
         * Inclusive bounds: xVon -1 and xBis 31 give 33.
         */
        public int breite() { return xBis - xVon + 1; }

        public int tiefe() { return zBis - zVon + 1; }

        /**
         * Cell count of the area; it is the number of build indices the area contributes in
         * spalten and spalte.
         */
        public int spalten() { return breite() * tiefe(); }

        /**
         * All four edges are inclusive.
         */
        public boolean enthaelt(int x, int z) {
            return x >= xVon && x <= xBis && z >= zVon && z <= zBis;
        }
    }

    /** Der Basis-Platz, die Kirmes-Zeile und der Streifen rechts vom Basis-Platz. */
    public static final Flaeche BASIS = new Flaeche(X_VON, X_BIS, Z_VON, Z_BIS, FREI_HOEHE);
    /**
     * Same z range as the base area, with a free height of 28, the same value as
     * KIRMES_FREI_HOEHE.
     */
    public static final Flaeche KIRMES = new Flaeche(KIRMES_X_VON, KIRMES_X_BIS, Z_VON, Z_BIS, 28);
    /**
     * Starts at x 32, directly next to the base area's last column, and is 12 cells wide.
     */
    public static final Flaeche RECHTS = new Flaeche(X_BIS + 1, X_BIS + 12, Z_VON, Z_BIS, 12);

    /** Stelle der Toiletten. */
    public static final int TOILETTEN_X = 35;

    /** Der große Kirmesplatz links der Kirmes-Zeile. */
    public static final Flaeche KIRMESPLATZ = new Flaeche(-123, -14, Z_VON, 75, 36);

    public static final int TOILETTEN_Z = 20;

    /** Stelle der Schützenhalle. */
    public static final int HALLE_X = 15;
    public static final int HALLE_Z = 43;

    /** Die Grundfläche der Schützenhalle. */
    public static final List<Festwiesenplan.Rechteck> HALLE = List.of(
            new Festwiesenplan.Rechteck(3, 27, 41, 74),
            new Festwiesenplan.Rechteck(-7, 5, 48, 66),
            new Festwiesenplan.Rechteck(2, 28, 74, 81));

    /** Überlappt das Rechteck die Schützenhalle? */
    public static boolean aufHalle(Festwiesenplan.Rechteck r) {
        // True as soon as the rectangle overlaps any one of the three hall rectangles.
        for (Festwiesenplan.Rechteck h : HALLE) {
            if (r.ueberlappt(h)) {
                return true;
            }
        }
        return false;
    }

    /** Ein Fahrgeschäft auf dem Platz. */
    public record Fahrt(String name, Typ typ, int x, int z, int drehung) {
        public enum Typ { KARUSSELL, RIESENRAD, MUSIKEXPRESS, BREAK_DANCE, FREEFALL,
                KINDERKARUSSELL, KETTENKARUSSELL, POLYP, ADLERSCHWINGE, WOLKENWISCHER,
                HEXENTANZ, STERNENFLIEGER }
    }

    /** Ein Bauwerk auf dem Platz mit seinen Bauschritten. */
    public record Bauwerk(String name, int x, int z, int drehung, int mitteX, List<Bauablauf.Schritt> schritte,
            List<Bauplan.Figur> figuren, List<Bauplan.Leine> leinen) {}

    public record Teilschritt(Bauwerk bauwerk, Bauablauf.Schritt schritt) {}

    /**
     * Caches keyed by plan and never cleared, so each plan's lists are computed at most once and
     * then shared.
     */
    private static final Map<Festwiesenplan, List<Bauwerk>> BAUWERKE = new HashMap<>();
    private static final Map<Festwiesenplan, List<Flaeche>> FLAECHEN = new HashMap<>();

    private Grundriss() {}

    /** Die Maße des Festzelts auf diesem Stellplatz. */
    public static FestzeltPlan.Masse zeltMasse(Festwiesenplan.Stellplatz zelt) {
        return zeltMasse(zelt.x(), zelt.z(), zelt.drehung());
    }

    /** Die Maße des Festzelts im Plan; ohne Festzelt die große Form. */
    public static FestzeltPlan.Masse zeltMasse(Festwiesenplan plan) {
        // A plan without a tent location falls back to the large tent measures.
        return plan.platz(Festwiesenplan.Stand.FESTZELT).map(Grundriss::zeltMasse).orElse(FestzeltPlan.GROSS);
    }

    /** Nur auf seinem Standardplatz, ungedreht, steht das kleine Zelt. */
    public static FestzeltPlan.Masse zeltMasse(int x, int z, int drehung) {
        // Only the exact default spot counts: x 10, z 0 and a rotation of 0, 4 or -4 give KLEIN;
        // floorMod keeps negative turns in 0..3, so rotation 1 or z 1 gives GROSS.
        return x == Grundriss.ZELT_MITTE && z == 0 && Math.floorMod(drehung, 4) == 0
                ? FestzeltPlan.KLEIN : FestzeltPlan.GROSS;
    }

    /** Das klassische Layout mit Kirmes oder der leere Plan. */
    static Festwiesenplan plan(boolean mitKirmes) {
        return mitKirmes ? Festwiesenplan.KLASSISCH : Festwiesenplan.LEER;
    }

    /** Die Breite des Basis-Platzes. */
    public static int breite() { return BASIS.breite(); }

    /** Die Tiefe des Basis-Platzes. */
    public static int tiefe() { return BASIS.tiefe(); }

    /** Liegt ein Punkt auf dem Basis-Platz? */
    public static boolean innerhalb(int x, int z) {
        return BASIS.enthaelt(x, z);
    }

    /** Kurzform mit dem {@code mitKirmes}-Schalter. */
    public static boolean innerhalb(int x, int z, boolean mitKirmes) {
        return innerhalb(x, z, plan(mitKirmes));
    }

    /**
     * A point is inside if any area of the plan contains it, including extra areas created for
     * stand locations.
     */
    public static boolean innerhalb(int x, int z, Festwiesenplan plan) {
        for (Flaeche f : flaechen(plan)) {
            if (f.enthaelt(x, z)) {
                return true;
            }
        }
        return false;
    }

    /** Kurzform mit dem {@code mitKirmes}-Schalter. */
    public static List<Flaeche> flaechen(boolean mitKirmes) {
        return flaechen(plan(mitKirmes));
    }

    /**
     * Die Flächen des Plans: der Basis-Platz, jeder Streifen, den ein Stellplatz berührt, und eine
     * eigene Fläche für jeden Stellplatz, der auf keiner passenden Fläche liegt. Je Plan
     * zwischengespeichert.
     */
    public static synchronized List<Flaeche> flaechen(Festwiesenplan plan) {
        // computeIfAbsent runs inside the synchronized method, so concurrent callers all get the
        // same list, whose order fixes the column numbering.
        return FLAECHEN.computeIfAbsent(plan, Grundriss::flaechenBerechnen);
    }

    private static List<Flaeche> flaechenBerechnen(Festwiesenplan plan) {
        List<Flaeche> l = new ArrayList<>();
        l.add(BASIS);
        // Each extra strip is added only if some stand location overlaps it, in this fixed order,
        // which fixes where its columns fall in the index sequence.
        for (Flaeche streifen : List.of(
                KIRMES, RECHTS, KIRMESPLATZ)) {
            var r = Festwiesenplan.Rechteck.von(streifen);
            if (plan.plaetze().stream().anyMatch(q -> q.flaeche().ueberlappt(r))) {
                l.add(streifen);
            }
        }
        for (Festwiesenplan.Stellplatz p : plan.plaetze()) {
            Festwiesenplan.Rechteck r = p.flaeche();
            boolean drauf = false;
            // The inner loop walks a snapshot that also holds areas added for earlier stands, so a
            // stand lying inside an earlier stand's own area needs no new one.
            for (Flaeche f : List.copyOf(l)) {
                // A stand is covered if its rectangle lies fully inside an area and it is either a
                // building or the area's free height is at least the stand's.
                drauf |= r.innerhalb(Festwiesenplan.Rechteck.von(f))
                        && (p.stand().bauwerk() || f.freiHoehe() >= p.stand().freiHoehe());
            }
            if (!drauf) {
                // An uncovered stand gets its own area grown by one cell on each side; zVon is
                // clamped so it never goes below Z_VON, e.g. a stand at zVon -1 grows to -2 and is
                // clamped back to -1.
                var m = r.um(1);
                l.add(new Flaeche(m.xVon(), m.xBis(), Math.max(m.zVon(), Z_VON), m.zBis(), p.stand().freiHoehe()));
            }
        }
        return List.copyOf(l);
    }

    public static Flaeche flaeche(int x, int z) {
        // Shorthand that always looks the point up in the classic plan.
        return flaeche(x, z, Festwiesenplan.KLASSISCH);
    }

    /** Die Fläche am Punkt mit der größten freien Höhe; sonst der Basis-Platz. */
    public static Flaeche flaeche(int x, int z, Festwiesenplan plan) {
        Flaeche beste = BASIS;
        for (Flaeche f : flaechen(plan)) {
            // The base area is replaced when it does not hold the point or another area is higher;
            // on equal height the earlier area stays. If no area holds the point, BASIS is still
            // returned.
            if (f.enthaelt(x, z) && (!beste.enthaelt(x, z) || f.freiHoehe() > beste.freiHoehe())) {
                beste = f;
            }
        }
        return beste;
    }

    public static int spalten(boolean mitKirmes) {
        return spalten(plan(mitKirmes));
    }

    public static int spalten(Festwiesenplan plan) {
        // Sums cells area by area, so a cell lying in two areas gets two indices.
        int n = 0;
        for (Flaeche f : flaechen(plan)) {
            n += f.spalten();
        }
        return n;
    }

    public static int[] spalte(int index, boolean mitKirmes) {
        return spalte(index, plan(mitKirmes));
    }

    /** Die Koordinaten {x, z} der Spalte mit diesem Index, Fläche für Fläche gezählt. */
    public static int[] spalte(int index, Festwiesenplan plan) {
        for (Flaeche f : flaechen(plan)) {
            if (index < f.spalten()) {
                // Cells are numbered row by row along x; e.g. in the base area (width 33) index 34
                // gives x = -1 + 1 = 0 and z = -1 + 1 = 0.
                return new int[]{f.xVon() + index % f.breite(), f.zVon() + index / f.breite()};
            }
            index -= f.spalten();
        }
        // Reached when the index is at least the plan's total column count.
        throw new IllegalArgumentException("keine Spalte: " + index);
    }

    public static List<Bauwerk> bauwerke(boolean mitKirmes) {
        return bauwerke(plan(mitKirmes));
    }

    /** Die Bauwerke des Plans mit Maien und Lichtmasten, je Plan zwischengespeichert. */
    public static synchronized List<Bauwerk> bauwerke(Festwiesenplan plan) {
        return BAUWERKE.computeIfAbsent(plan, p -> {
            List<Bauwerk> alle = new ArrayList<>();
            List<Festwiesenplan.Stellplatz> sortiert = new ArrayList<>(p.plaetze());
            // Stands at or after FESTZELT in enum order get ordinal minus 100, negative while
            // ordinals stay below 100, so they come first in ordinal order; all others get 0 and
            // keep their plan order because List.sort is stable.
            sortiert.sort(Comparator.comparingInt(platz -> platz.stand().ordinal() >= Festwiesenplan.Stand.FESTZELT.ordinal()
                    ? platz.stand().ordinal() - 100 : 0));
            for (Festwiesenplan.Stellplatz s : sortiert) {
                if (s.stand().bauwerk()) {
                    // The tent's blueprint is built from the measures for its location; other
                    // buildings take their stand's own blueprint.
                    Bauplan bp = s.stand() == Festwiesenplan.Stand.FESTZELT ? FestzeltPlan.festzelt(zeltMasse(s))
                            : s.stand().bauplan();
                    alle.add(bauwerk(s.stand().bauwerkName(), s.x(), s.z(), s.drehung(), bp));
                }
            }
            // Maypoles and then light masts are appended after the stands, so they are built last
            // and torn down first.
            p.platz(Festwiesenplan.Stand.FESTZELT).ifPresent(zelt -> alle.addAll(maien(zelt)));
            alle.addAll(lichtmasten(p));
            return List.copyOf(alle);
        });
    }

    public static Optional<Bauwerk> festzelt(Festwiesenplan plan) {
        // Returns the first building named exactly "festzelt", or empty if none has that name.
        return bauwerke(plan).stream().filter(w -> w.name().equals("festzelt")).findFirst();
    }

    /** Die Z der Maien: zwei Blöcke vor und hinter dem Eingang. */
    static int[] maienZ(FestzeltPlan.Masse m) {
        // Example: entrance from z 5 to 9 gives maypoles at z 3 and 11.
        return new int[]{m.eingangVonZ() - 2, m.eingangBisZ() + 2};
    }

    /**
     * Tent-local x positions; relative to ZELT_MITTE 10 they are 11 cells to each side.
     */
    static final int[] MAIEN_X = {-1, 21};
    /**
     * Template built lazily; each maypole reuses its step, figure and line lists.
     */
    private static Bauwerk maie;
    public static final int MAST_ABSTAND = 9;
    public static final int MAST_FREI = 2;
    public static final int MAST_NAEHE = 6;
    private static Bauwerk mast;

    /**
     * Synchronized so the template is created once even with concurrent callers.
     */
    private static synchronized Bauwerk maie() {
        if (maie == null) {
            maie = bauwerk("maie", 0, 0, 0, MaienPlan.maie());
        }
        return maie;
    }

    public static List<Festwiesenplan.Rechteck> maienFlaechen(Festwiesenplan.Stellplatz zelt) {
        List<Festwiesenplan.Rechteck> l = new ArrayList<>();
        for (Bauwerk w : maien(zelt)) {
            l.add(grundflaeche(w));
        }
        return l;
    }

    /** Das umschließende Rechteck aller Bauschritte, in Platzkoordinaten. */
    public static Festwiesenplan.Rechteck grundflaeche(Bauwerk w) {
        // Starts at the extreme values; a building with no steps returns an inverted rectangle
        // from MAX_VALUE to MIN_VALUE.
        int x1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE;
        int z1 = Integer.MAX_VALUE;
        int z2 = Integer.MIN_VALUE;
        int[] v = Festwiesenplan.vorwaerts(w.drehung());
        int[] r = Festwiesenplan.rechts(w.drehung());
        for (Bauablauf.Schritt s : w.schritte()) {
            // Local x is taken relative to mitteX along the right vector and local z along the
            // forward vector. If right were {1,0} and forward {0,1}, a step at (5,3) with mitteX 2
            // on a building at (10,0) would map to x 13, z 3.
            int x = w.x() + r[0] * (s.pos().x() - w.mitteX()) + v[0] * s.pos().z();
            int z = w.z() + r[1] * (s.pos().x() - w.mitteX()) + v[1] * s.pos().z();
            x1 = Math.min(x1, x);
            x2 = Math.max(x2, x);
            z1 = Math.min(z1, z);
            z2 = Math.max(z2, z);
        }
        return new Festwiesenplan.Rechteck(x1, x2, z1, z2);
    }

    /** Vier Maien um den Zelteingang, mit dem Zelt gedreht. */
    private static List<Bauwerk> maien(Festwiesenplan.Stellplatz zelt) {
        int[] maienZ = maienZ(zeltMasse(zelt));
        List<Bauwerk> maien = new ArrayList<>();
        String[] seite = {"links", "rechts"};
        String[] lage = {"vorn", "hinten"};
        int[] v = Festwiesenplan.vorwaerts(zelt.drehung());
        int[] r = Festwiesenplan.rechts(zelt.drehung());
        // Two sides times two z positions give four maypoles, named for example maie_links_vorn.
        for (int s = 0; s < MAIEN_X.length; s++) {
            for (int l = 0; l < maienZ.length; l++) {
                int dx = MAIEN_X[s] - ZELT_MITTE;
                int dz = maienZ[l];
                // Offsets are rotated with the tent's own vectors, and each maypole's rotation is
                // one step more than the tent's.
                maien.add(new Bauwerk("maie_" + seite[s] + "_" + lage[l], zelt.x() + r[0] * dx + v[0] * dz,
                        zelt.z() + r[1] * dx + v[1] * dz, 1 + zelt.drehung(), maie().mitteX(), maie().schritte(),
                        maie().figuren(), maie().leinen()));
            }
        }
        return maien;
    }

    private static synchronized Bauwerk mast() {
        if (mast == null) {
            mast = bauwerk("lichtmast", 0, 0, 0, LichtmastPlan.mast());
        }
        return mast;
    }

    /**
     * Lichtmasten im Raster von {@link #MAST_ABSTAND}: nur auf ebenen Flächen, frei von Stellplätzen,
     * Maien und Halle, und nahe an einem Kirmes-Stand.
     */
    static List<Bauwerk> lichtmasten(Festwiesenplan plan) {
        // Blocked zones are every stand grown by 2, the maypoles and the hall; the near zones are
        // non-mandatory stands grown by 6.
        List<Festwiesenplan.Rechteck> belegt = new ArrayList<>();
        List<Festwiesenplan.Rechteck> kirmes = new ArrayList<>();
        for (Festwiesenplan.Stellplatz p : plan.plaetze()) {
            belegt.add(p.flaeche().um(MAST_FREI));
            if (!p.stand().pflicht()) {
                kirmes.add(p.flaeche().um(MAST_NAEHE));
            }
            if (p.stand() == Festwiesenplan.Stand.FESTZELT) {
                for (Festwiesenplan.Rechteck m : maienFlaechen(p)) {
                    belegt.add(m.um(MAST_FREI));
                }
            }
        }
        for (Festwiesenplan.Rechteck h : HALLE) {
            belegt.add(h.um(MAST_FREI));
        }
        List<Flaeche> flaechen = flaechen(plan);
        List<Bauwerk> l = new ArrayList<>();
        // The grid stays on multiples of 9: x starts at floorDiv(-123, 9) * 9 = -126 and z at -9,
        // up to x 65 and z 128.
        for (int x = Math.floorDiv(-123, MAST_ABSTAND) * MAST_ABSTAND; x <= 65; x += MAST_ABSTAND) {
            for (int z = Math.floorDiv(Z_VON, MAST_ABSTAND) * MAST_ABSTAND; z <= 128; z += MAST_ABSTAND) {
                int fx = x;
                int fz = z;
                // Level means the point and its four direct neighbours all lie in one and the same
                // area.
                boolean eben = flaechen.stream()
                        .anyMatch(f -> f.enthaelt(fx, fz) && f.enthaelt(fx - 1, fz) && f.enthaelt(fx + 1, fz)
                        && f.enthaelt(fx, fz - 1) && f.enthaelt(fx, fz + 1));
                // A mast is placed only where the point is level, outside every blocked zone and
                // inside at least one near zone.
                if (eben && belegt.stream().noneMatch(r -> r.enthaelt(fx, fz))
                        && kirmes.stream().anyMatch(r -> r.enthaelt(fx, fz))) {
                    // Coordinates in the name keep every mast name distinct.
                    l.add(new Bauwerk("lichtmast_" + x + "_" + z, x, z, 0, mast().mitteX(), mast().schritte(),
                            mast().figuren(), mast().leinen()));
                }
            }
        }
        return l;
    }

    public static List<Fahrt> fahrten(boolean mitKirmes) {
        return fahrten(plan(mitKirmes));
    }

    public static List<Fahrt> fahrten(Festwiesenplan plan) {
        List<Fahrt> l = new ArrayList<>();
        for (Festwiesenplan.Stellplatz s : plan.plaetze()) {
            if (s.stand().fahrgeschaeft()) {
                // Typ.valueOf needs a Typ constant named exactly like the stand and throws
                // IllegalArgumentException otherwise.
                l.add(new Fahrt(s.stand().getSerializedName(), Fahrt.Typ.valueOf(s.stand().name()), s.x(), s.z(),
                        s.drehung()));
            }
        }
        return List.copyOf(l);
    }

    private static Bauwerk bauwerk(String name, int x, int z, int drehung, Bauplan plan) {
        // Steps are put in the order given by Bauablauf.reihenfolge, and figures and lines are
        // copied into unmodifiable lists.
        return new Bauwerk(name, x, z, drehung, plan.mitteX(), Bauablauf.reihenfolge(plan), List.copyOf(plan.figuren()),
                List.copyOf(plan.leinen()));
    }

    public static int schritte(boolean mitKirmes) {
        return schritte(plan(mitKirmes));
    }

    /** Alle Aufbauschritte: erst die Spalten, dann die Bauwerke, zuletzt die Fahrgeschäfte. */
    public static int schritte(Festwiesenplan plan) {
        // Columns first, then every building step, then one step per ride; this total must match
        // the ranges used by teilschritt and fahrt.
        int n = spalten(plan);
        for (Bauwerk b : bauwerke(plan)) {
            n += b.schritte().size();
        }
        return n + fahrten(plan).size();
    }

    public static Teilschritt teilschritt(int index, boolean mitKirmes) {
        return teilschritt(index, plan(mitKirmes));
    }

    /** Der Bauwerksschritt zum Aufbauindex, oder {@code null} für Spalten und Fahrgeschäfte. */
    public static Teilschritt teilschritt(int index, Festwiesenplan plan) {
        // Example: 100 columns, building A with 5 steps, B with 3: index 103 gives A step 3, index
        // 106 gives B step 1, index 108 or more gives null.
        int i = index - spalten(plan);
        if (i < 0) {
            return null;
        }
        for (Bauwerk b : bauwerke(plan)) {
            if (i < b.schritte().size()) {
                return new Teilschritt(b, b.schritte().get(i));
            }
            i -= b.schritte().size();
        }
        return null;
    }

    public static Fahrt fahrt(int index, boolean mitKirmes) {
        return fahrt(index, plan(mitKirmes));
    }

    /** Das Fahrgeschäft zum Aufbauindex, oder {@code null}. */
    public static Fahrt fahrt(int index, Festwiesenplan plan) {
        // All building steps are subtracted, so in the example above index 108 gives the first
        // ride; indices before the ride range give a negative i and null.
        int i = index - spalten(plan);
        for (Bauwerk b : bauwerke(plan)) {
            i -= b.schritte().size();
        }
        List<Fahrt> f = fahrten(plan);
        return i >= 0 && i < f.size() ? f.get(i) : null;
    }

    /** Bauwerke, die beim Abbau stehen bleiben, außer beim Umbau. */
    public static final Set<String> BLEIBT_STEHEN = Set.of("schiessstand");

    public record Abbauschritt(Fahrt fahrt, Teilschritt teil) {}

    public static int abbauSchritte(boolean mitKirmes) {
        return abbauSchritte(plan(mitKirmes));
    }

    public static Abbauschritt abbauschritt(int index, boolean mitKirmes) {
        return abbauschritt(index, plan(mitKirmes));
    }

    public static int abbauSchritte(Festwiesenplan plan) {
        return abbauSchritte(plan, false);
    }

    /**
     * Rides plus building steps; without a rebuild, buildings named in BLEIBT_STEHEN add nothing.
     */
    public static int abbauSchritte(Festwiesenplan plan, boolean umbau) {
        int n = fahrten(plan).size();
        for (Bauwerk b : bauwerke(plan)) {
            if (!umbau && BLEIBT_STEHEN.contains(b.name())) {
                continue;
            }
            n += b.schritte().size();
        }
        return n;
    }

    public static Abbauschritt abbauschritt(int index, Festwiesenplan plan) {
        return abbauschritt(index, plan, false);
    }

    /** Abbau: erst die Fahrgeschäfte, dann die Bauwerke in umgekehrter Aufbaureihenfolge. */
    public static Abbauschritt abbauschritt(int index, Festwiesenplan plan, boolean umbau) {
        if (index < 0) {
            return null;
        }
        List<Fahrt> f = fahrten(plan);
        // The first indices tear down the rides in plan order, one step each.
        if (index < f.size()) {
            return new Abbauschritt(f.get(index), null);
        }
        int i = index - f.size();
        List<Bauwerk> alle = bauwerke(plan);
        // Buildings are walked from last to first and each one's steps from last to first. Example
        // with 2 rides and buildings A(5), schiessstand(4), B(3) and no rebuild: index 2 gives B's
        // step 2, index 5 skips schiessstand and gives A's step 4.
        for (int w = alle.size() - 1; w >= 0; w--) {
            Bauwerk b = alle.get(w);
            if (umbau || !BLEIBT_STEHEN.contains(b.name())) {
                if (i < b.schritte().size()) {
                    return new Abbauschritt(null,
                            new Teilschritt(b, b.schritte().get(b.schritte().size() - 1 - i)));
                }
                i -= b.schritte().size();
            }
        }
        // Reached when the index is past the last teardown step.
        return null;
    }
}
