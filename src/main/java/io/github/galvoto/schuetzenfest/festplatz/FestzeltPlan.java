/*
 * Builds a block-by-block plan of a festival tent 21 cells wide and caches it per size: roof,
 * walls, tables, bar, throne, stage with truss and lights, DJ gear, decoration and lines under the
 * roof. Masse turns a depth, an entrance start and a last table row into all size-dependent z
 * positions, while the static constants fix the x layout around the centre column x = 10.
 * festzelt(m) looks the plan up in a concurrent map and otherwise runs bauen. bauen fills a fresh
 * Bauplan in a fixed order: shell, furniture, schmuecken (which calls buehne and thron),
 * partytechnik, lines, then roof gatherings. Several later steps only fill cells that p.an still
 * reports empty, so reordering steps changes which part ends up in a shared cell.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bauplan für das Festzelt.
 *
 * <pre>
 *   Breite (x):  0 .. 20   Mitte = 10
 *   Tiefe  (z):  0 .. tiefe-1   z=0 vorn mit Thron und Theke,
 *                               hinten die Bühne
 *   Seiteneingang in beiden Längswänden
 *   Wand (y): 0..2 Zeltholz, 3 Seitenwand, darüber das Dach
 *   Höhe ZELT_HOEHE=10
 * </pre>
 */
public final class FestzeltPlan {

    private FestzeltPlan() { }

    /**
     * Odd width, so b / 2 = 10 is a true centre column with ten cells on each side; mirrored
     * placements use b - 1 - x.
     */
    public static final int ZELT_BREITE = 21;

    /** Maße einer Zeltgröße. */
    public record Masse(int tiefe, int eingangVonZ, int tischeBisZ) {
        /**
         * The entrance spans three z cells: 23..25 for GROSS and 19..21 for KLEIN. The gang(z)
         * check treats these as aisles too, besides every z with (z - 10) % 6 == 5, that is 15,
         * 21, 27 and 33.
         */
        public int eingangBisZ()           { return eingangVonZ + 2; }
        /**
         * DJ desk row, three from the back wall: 47 for GROSS and 38 for KLEIN. It lies inside the
         * raised podest, which starts one row earlier at tiefe - 4.
         */
        public int pultZ()                 { return tiefe - 3; }
        /**
         * The dance floor runs from the row after the last table to the row before the stage edge:
         * GROSS 33..41, KLEIN 31..33.
         */
        public int tanzflaecheVonZ()       { return tischeBisZ + 1; }
        public int tanzflaecheBisZ()       { return buehneVonZ() - 1; }
        /**
         * Deep tents get a deeper stage. 50 >= 45 gives 50 - 8 = 42, while 41 gives 41 - 7 = 34.
         */
        public int buehneVonZ()            { return tiefe - (tiefe >= 45 ? 8 : 7); }
        /**
         * Raised podest rows: 46..48 for GROSS and 37..39 for KLEIN, always ending at tiefe - 2.
         */
        public int podestVonZ()            { return tiefe - 4; }
        /**
         * Microphone row directly behind the stage edge: 43 for GROSS, 35 for KLEIN.
         */
        public int mikroZ()                { return buehneVonZ() + 1; }

        /** z der Lautsprecher an den Seitenwänden, kurz vor dem Seiteneingang. */  
        public int mitteLautsprecherZ()    { return eingangVonZ - 2; }

        /** Ob bei z ein Gang zwischen den Tischen frei bleibt. */
        boolean gang(int z)                { return (z - TISCHE_VON_Z) % 6 == 5 || (z >= eingangVonZ && z <= eingangBisZ()); }
    }

    
    /**
     * Components are tiefe, eingangVonZ and tischeBisZ. As a record, any Masse with equal
     * components is the same key in the build cache.
     */
    public static final Masse GROSS  = new Masse(50, 23, 32); 
    public static final Masse KLEIN  = new Masse(41, 19, 30);

    /** Tiefe (z-Achse) des großen Zelts. */
    public static final int ZELT_TIEFE = GROSS.tiefe();

    /**
     * Side walls fill y 0..3, and dachY starts one row above them, at y = 4 for x = 0 and 20.
     */
    public static final int WANDHOEHE = 4;     // y 0..3
       
    /** Jede zweite Dachreihe ist eine Dachkante. */
    static final int DACH_SCHRITT = 2;



    /** Höhe des Bauplans. */
    public static final int ZELT_HOEHE = 10;  

    /** Bis zu dieser Höhe ist die Wand aus Holz. */
    public static final int BRETTERHOEHE  = 3;

    /**
     * The roof rises one cell for every two columns towards the centre, symmetric about x = 10. x
     * = 0 and 1 give 4, x = 4 gives 6, and x = 10 gives 9, the top row of the 10-high plan.
     */
    public static int dachY(int x){
        return WANDHOEHE + Math.min(x, ZELT_BREITE - 1 - x) /2;
    }

    /**
     * Highest free row under the roof at x; used for roof gatherings and to cap the stage curtain.
     */
    public static int unterDach(int x){
        return dachY(x) - 1;
    }

    // Negative Werte zählen von der rechten Wand.
    static final int[] LICHTERKETTEN_X = {9, -10};

    /** Wand unter dem Dach: Bretter unten, Zeltplane oben. */
    static Bauplan.Art wand(int y) {
        // y 0..2 give ZELTHOLZ and y = 3 gives ZELTPLANE. The side-wall loop in bauen replaces the
        // y = 3 choice with its own.
        return y < BRETTERHOEHE ? Bauplan.Art.ZELTHOLZ : Bauplan.Art.ZELTPLANE;
    }

    // x der Tischreihen.
    static final int[] TISCHREIHEN = {
        3, 7, 13, 17
    };
    /**
     * First table row, and also the base of the aisle rhythm in Masse.gang.
     */
    static final int TISCHE_VON_Z = 10;
    /**
     * Taken from GROSS only. bauen uses m.tischeBisZ() for the actual table end.
     */
    static final int TISCHE_BIS_Z = GROSS.tischeBisZ();

    /** Tischreihen mit zusätzlichem vorderem Block. */
    static final int[] VORDERE_TISCHREIHEN = {13, 17};   
    /** Tischreihen links, vorn durch die Theke gekürzt. */
    static final int[] LINKE_TISCHREIHEN  = {3, 7};
    /**
     * The extra front block covers z 6..8, just before the main rows that start at 10.
     */
    static final int VORN_TISCHE_VON_Z = TISCHE_VON_Z - 4;
    static final int VORN_TISCHE_BIS_Z = VORN_TISCHE_VON_Z + 2;

    static final int TANZFLAECHE_VON_X = 2;
    /**
     * Mirror of TANZFLAECHE_VON_X: 20 - 2 = 18. So the dance floor spans x 2..18, the bar sits at
     * x = 3 and the token booth at x = 18.
     */
    static final int TANZFLAECHE_BIS_X = ZELT_BREITE - 1 - TANZFLAECHE_VON_X;

    /**
     * GROSS values 33 and 41. bauen and schmuecken call the Masse methods instead, so these match
     * only the large tent.
     */
    static final int TANZFLAECHE_VON_Z = GROSS.tanzflaecheVonZ();
    static final int TANZFLAECHE_BIS_Z = GROSS.tanzflaecheBisZ();

    // Theke vorn an der linken Seite.
    static final int THEKE_X     = TANZFLAECHE_VON_X + 1;
    /**
     * The bar runs at x = 3 from z 2 to 15. The left table rows skip z <= 15 so that they end
     * behind it.
     */
    static final int THEKE_VON_Z = 2;
    static final int THEKE_BIS_Z = 15;

    /** z der Kellner hinter der Theke. */
    static final int[] KELLNER_Z = { 5, 12 };

    /** Wertmarkenkasse vorn an der rechten Seite. */
    static final int WERTMARKEN_X = TANZFLAECHE_BIS_X;
    /**
     * Token booth at (18, 0, 4). Its seller stands one cell further out, at x = 19.
     */
    static final int WERTMARKEN_Z = 4;

    /** Seiteneingang in beiden Längswänden. */
    public static final int SEITENEINGANG_VON_Z = GROSS.eingangVonZ();
    /**
     * These public entrance bounds, 23..25, hold for GROSS only; for another size use the Masse
     * methods.
     */
    public static final int SEITENEINGANG_BIS_Z = GROSS.eingangBisZ();

    // Thron
    static final int[] THRONSITZE   = {-5, -4, -3, -2, -1, 1, 2, 3, 4, 5};
    /**
     * Masts stand six columns left and right of the centre, at x = 4 and 16, in row z =
     * THRONMAST_Z.
     */
    static final int THRONMAST_ABSTAND   = 6;
    static final int THRONMAST_Z    = 1;
    /**
     * Mast top row. The mast flag sits here at y = 4, the seats sit two below it, and TRAVERSE_Y
     * is one above it.
     */
    static final int THRONMAST_SPITZE   = 4;
    
    // Bühne
    static final int BUEHNE_VON_X  = 2;
    /**
     * The raised podest starts three columns inside the stage edge, covering x 5..15.
     */
    static final int PODEST_VON_X  = BUEHNE_VON_X + 3;   
    /**
     * Offsets from the centre column as used for the microphone stands and instruments; negative
     * values lie to the left.
     */
    static final int GITARRE_X    = -5;
    static final int GESANG_X   = -2;
    static final int WILLI_X   = 2;     
    static final int SCHLAGZEUG_X  = -3;
    static final int KEYBOARD_X   = 3;
   
    // Traversen und Line-Arrays.
    static final int TURM_X  = 6;
    /**
     * Truss level y = 5. groundSupport builds its towers from y = 1 up to this row.
     */
    static final int TRAVERSE_Y   = THRONMAST_SPITZE + 1;    
    /**
     * Line arrays hang four columns from the centre, at x = 6 and 14.
     */
    static final int ARRAY_X = 4;

    /** Der Sitzplatz-Index mit gegebenem Versatz zur Mitte, sonst -1. */
    public static int thronsitzNummer(int versatz) {
        // Linear search over the ten offsets. -5 gives 0, 1 gives 5, and 0 gives -1 because the
        // centre column has no seat.
        for (int i = 0; i < THRONSITZE.length; i++) {
            if (THRONSITZE[i] == versatz) return i;
        }
        return -1;
    }


    /** Gebaut wird nur einmal je Größe. */
    public static Bauplan festzelt() { return festzelt(GROSS); }
    /**
     * Finished plans per size. Every caller of a size gets the same Bauplan instance, so changes
     * to a returned plan are seen by all of them.
     */
    private static final Map<Masse, Bauplan> FERTIG
            = new ConcurrentHashMap<>();

    public static Bauplan festzelt(Masse m) {
        // For a missing key, computeIfAbsent runs bauen atomically, once per size. If bauen
        // throws, nothing is stored and the next call builds again. bauen must not call festzelt
        // itself, because ConcurrentHashMap forbids changing the map from inside the mapping
        // function.
        return FERTIG.computeIfAbsent(m, FestzeltPlan::bauen);
    }

    /**
     * Called only through the cache in festzelt(m), with a new plan for each size.
     */
    private static Bauplan bauen(Masse m) {
        int b = ZELT_BREITE;
        int t = m.tiefe();
        // mitte = 10. Columns 0..9 are mirrored onto 20..11 by b - 1 - x.
        int mitte = b / 2;

        // Grid of x 0..20, y 0..9 and z 0..tiefe-1.
        Bauplan p = new Bauplan(b, ZELT_HOEHE, t);

        // Boden überall.
        p.bodenUeberall();

        // Dach von Wand zu Wand: abwechselnd Dachkante und Plane.
        for (int z = 0; z < t; z++) {
            Bauplan.Art dach = Bauplan.Art.ZELTDACH;
            Bauplan.Art plane = Bauplan.Art.ZELTPLANE;
            for (int x = 0; x < mitte; x++) {
                boolean kante = x % DACH_SCHRITT == 0;
                p.setze(x, dachY(x), z, kante ? Bauplan.Teil.von(dach, Bauplan.Richtung.RECHTS) : Bauplan.Teil.von(plane));
                p.setze(b - 1 - x, dachY(x), z, kante ? Bauplan.Teil.von(dach, Bauplan.Richtung.LINKS) : Bauplan.Teil.von(plane));
            }
            // The centre column at y = 9 is sheeting. Unlike the loop above, this call passes the
            // Art itself.
            p.setze(mitte, dachY(mitte), z, plane);

            // Wände: Holz unten, darüber Seitenwand, an den Enden Holz.
            boolean seitenEingang = z >= m.eingangVonZ() && z <= m.eingangBisZ();
            // y runs over 0..3, the full side-wall height below dachY = 4 at x = 0 and 20.
            for (int y = 0; y < WANDHOEHE; y++) {
                Bauplan.Art wand = wand(y);
                // Entrance rows leave y 0..2 open in both side walls, so only y = 3 is built
                // there. The light chains placed later at y = 2 hang in this gap.
                if (seitenEingang && y < 3) {
                    continue; // Eingangsloch
                }
                // The lower three rows are boards facing inwards: RECHTS on the left wall, LINKS
                // on the right wall.
                if (y < BRETTERHOEHE) {
                    // Bretterwand zeigt in den Saal hinein.
                    p.setze(0, y, z, Bauplan.Teil.von(wand, Bauplan.Richtung.RECHTS));
                    p.setze(b - 1, y, z, Bauplan.Teil.von(wand, Bauplan.Richtung.LINKS));
                }
                else {
                       // The top wall row is SEITENWAND along the tent, but ZELTHOLZ in the first
                       // and last row, so the corners stay wooden.
                       wand = z > 0 && z < t-1
                                        ? Bauplan.Art.SEITENWAND : Bauplan.Art.ZELTHOLZ;
                    p.setze(0, y, z, Bauplan.Teil.von(wand, Bauplan.Richtung.RECHTS));
                    p.setze(b - 1, y, z, Bauplan.Teil.von(wand, Bauplan.Richtung.LINKS));
                }
            }          
        }
        // Vordere und hintere Stirnseiten bis unter das Dach.
        for (int z : new int[] {0, t - 1}) {
            // The front (z = 0, facing HIN) and the back (z = t - 1, facing WEG) fill x 1..19 up
            // to just below the roof line. x 0 and 20 are left to the side walls. For example, x =
            // 10 gets y 0..8 and x = 2 gets y 0..4, with boards below y = 3 and sheeting above.
            boolean vorn = (z == 0);
            for (int x = 1; x < b - 1; x++) {
                for (int y = 0; y < dachY(x); y++) {
                    Bauplan.Art art = wand(y);
                    p.setze(x, y, z, Bauplan.Teil
                            .von(art, vorn ? Bauplan.Richtung.HIN : Bauplan.Richtung.WEG));
                }
            }
        }

        // Bühnen-Podest.
        for (int x = BUEHNE_VON_X; x <= b - 1 - BUEHNE_VON_X; x++) {
            // The stage floor at y = 0 covers x 2..18 from the stage edge to t - 2, stopping
            // before the back wall: 42..48 for GROSS.
            for (int z = m.buehneVonZ(); z <= t - 2 ; z++) {
                p.setze(x, 0, z, Bauplan.Art.BUEHNENPODEST);
            }
        }


        // ---- Erhöhtes Podest hinten auf der Bühne ----
        for (int x = BUEHNE_VON_X + 3; x <= b - 1 - BUEHNE_VON_X - 3; x++) {
            // The raised podest at y = 1 covers x 5..15 and z podestVonZ..t-2 (46..48 for GROSS).
            // DJ desk, drums and keyboard later stand on it at y = 2.
            for (int z =  m.podestVonZ(); z <= t - 2 ; z++) {
                p.setze(x, 1, z, Bauplan.Art.BUEHNENPODEST);
            }
        }


        // ---- Tischreihen ----
        // Tische laufen entlang der Tiefe.
        for (int x : TISCHREIHEN) {
            // Rows 3 and 7 are the left rows, which start later to leave room for the bar.
            boolean links = Arrays.stream(LINKE_TISCHREIHEN).anyMatch(l -> l == x);
            // Each row is a bench, table, bench triple at x-1, x, x+1 running along z. A z is
            // skipped where gang(z) holds, and for left rows also where z <= 15. For GROSS, rows
            // 13 and 17 get z 10..32 minus 15, 21, 23, 24, 25 and 27, which is 17 rows. Rows 3 and
            // 7 get z 16..32 minus 21, 23..25 and 27, which is 12 rows.
            for (int z = TISCHE_VON_Z; z <= m.tischeBisZ(); z++) {
                // Gänge frei lassen: Seiteneingang und alle paar Reihen durchgehend,
                // links vorn Platz für die Theke.
                if (m.gang(z) || links && z <= 15) {
                    continue;
                }
                // Bierbank - Tisch - Bierbank.
                p.setze(x - 1, 0, z, Bauplan.Art.BIERBANK, Bauplan.Richtung.RECHTS);
                p.setze(x, 0, z, Bauplan.Art.BIERZELTGARNITUR, Bauplan.Richtung.RECHTS);
                p.setze(x + 1, 0, z, Bauplan.Art.BIERBANK, Bauplan.Richtung.RECHTS);
            }
        }
        // ---- Vorderer Tischblock ----
        for (int x : VORDERE_TISCHREIHEN) {
            // The front block at z 6..8 exists only for x = 13 and 17, and it does not consult
            // gang.
            for (int z = VORN_TISCHE_VON_Z; z <= VORN_TISCHE_BIS_Z; z++) {
                p.setze(x - 1, 0, z, Bauplan.Art.BIERBANK, Bauplan.Richtung.RECHTS);
                p.setze(x, 0, z, Bauplan.Art.BIERZELTGARNITUR, Bauplan.Richtung.RECHTS);
                p.setze(x + 1, 0, z, Bauplan.Art.BIERBANK, Bauplan.Richtung.RECHTS);
            }
        }
        // ---- Theke an der linken Seite ----
        Getraenk[] sorten = { Getraenk.PILS, Getraenk.ALT, Getraenk.RADLER };
        // The counter stands at x = 3 for z 2..15, with a barrel at x = 1 in each row. Barrel
        // sorts cycle by z % 3: z = 2 gets RADLER, z = 3 PILS and z = 4 ALT.
        for (int z = THEKE_VON_Z; z <= THEKE_BIS_Z; z++) {
            p.setze(THEKE_X, 0, z, Bauplan.Art.HOLZWAND);
            // Fässer hinter der Theke an der Wand.
            p.setze(THEKE_X - 2, 0, z,
                    new Bauplan.Teil(Bauplan.Art.GETRAENKEFASS, Bauplan.Richtung.HIN,
                            sorten[z % sorten.length]));
        }
        // Zapfanlagen auf der Theke, alle paar Stellen.
        int i = 0;
        // Every second counter cell from z = 3 to 13 (six taps) becomes a barrel with a tap on top
        // at y = 1. Here the sort cycles by the tap count i rather than by z, so z 3, 5 and 7 get
        // PILS, ALT and RADLER.
        for (int z = THEKE_VON_Z + 1; z < THEKE_BIS_Z; z += 2) {
            p.setze(THEKE_X, 0, z,
                    new Bauplan.Teil(Bauplan.Art.GETRAENKEFASS, Bauplan.Richtung.HIN,
                            sorten[i % sorten.length]));
            p.setze(THEKE_X, 1, z, Bauplan.Art.ZAPFANLAGE, Bauplan.Richtung.RECHTS);
            i++;
        }
        // Kellner hinter der Theke
        for(int z : KELLNER_Z){
            // Waiters stand at x = 2, between counter and barrels, at z 5 and 12. The last three
            // arguments are the counter cell beside each of them.
            p.stelle(THEKE_X - 1, 0, z, "schuetzenfest:kellner", THEKE_X, 0, z);
        }

        // ---- Wertmarkenverkauf an der rechten Seite ----
        p.setze(WERTMARKEN_X, 0, WERTMARKEN_Z, Bauplan.Art.WERTMARKENKASSE);
        // The seller stands at x = 19, outside the dance-floor width. The last three arguments
        // point at the booth at x = 18.
        p.stelle(WERTMARKEN_X + 1, 0, WERTMARKEN_Z,
                "schuetzenfest:wertmarkenverkaeufer", WERTMARKEN_X, 0, WERTMARKEN_Z);
        // Stehtische neben der Kasse
        p.setze(WERTMARKEN_X + 1, 0, WERTMARKEN_Z + 3, Bauplan.Art.STEHTISCH);
        // Standing tables at z = 7 and 9, three and five rows behind the booth.
        p.setze(WERTMARKEN_X + 1, 0, WERTMARKEN_Z + 5, Bauplan.Art.STEHTISCH);

        // Lichterketten über den Seiteneingängen.
        for (int z = m.eingangVonZ(); z <= m.eingangBisZ(); z++) {
            // The chains at y = 2 fill the top row of the open entrance gap left by the wall loop.
            p.setze(0, 2, z, Bauplan.Art.LICHTERKETTE, Bauplan.Richtung.RECHTS);
            p.setze(b - 1, 2, z, Bauplan.Art.LICHTERKETTE, Bauplan.Richtung.LINKS);
        }

        // Decoration and party technology run after the furniture. Several of their placements
        // check p.an and fill only empty cells, so the result depends on this order.
        schmuecken(p, m);
        partytechnik(p, m);

        // Leinen unter dem Dach von Binder zu Binder, vorn bei z=2
        // und hinten bei z=t-2 gehalten.
        List<Integer> halte = new ArrayList<>();
        // Line anchor rows are z = 2, every binder strictly between 2 and t - 2, and t - 2 itself.
        // For t = 50 the binders are 4..48; 48 is dropped by the filter and added again as the
        // end, giving 2, 4, 8, ..., 44, 48.
        halte.add(2);
        for (int z : binder(t)) {
            if (z > 2 && z < t- 2) {
                halte.add(z);
            }
        }
        halte.add(t - 2);
        // One line per pair of neighbouring anchors, so each span runs from one anchor row to the
        // next.
        for (int idx = 0; idx + 1 < halte.size() ; idx++) {
            int za = halte.get(idx);
            int zb = halte.get(idx + 1);
            // Leinen ohne Licht.
            for (int x : new int[] { 5, b - 6 }) {
                // Unlit lines at x = 5 and 15.
                leineAmBinder(p, x, za, zb, false, KETTE_UNTER_DACH);
            }
            for (int x : new int[] { 2, b -3 }) {
                leineAmBinder(p, x, za, zb, true, KETTE_UNTER_DACH);
            }
            leineAmBinder(p, mitte, za, zb, true, KETTE_UNTER_DACH);
            // Weitere Lichterketten.
            for (int x : LICHTERKETTEN_X) {
                // Negative entries count from the right wall. -10 becomes 21 - 10 = 11, so
                // together with 9 the centre line gets a lit neighbour on each side.
                int lx = x < 0 ? b + x : x;
                leineAmBinder(p, lx, za, zb, true, KETTE_UNTER_DACH);
            }
        }
        // Zeltraffungen an den Bindern.
        raffungen(p, t);

        // The roof gatherings placed just before this go only into cells that are still empty, so
        // they never replace parts placed earlier.
        return p;
    }

    /** Abstand der Dachbinder in z. */
    static final int BINDER_ABSTAND = 4;

    /**
     * Binder rows of the large tent.
     */
    static List<Integer> binder() { return binder(ZELT_TIEFE); }

    static List<Integer> binder(int tiefe) {
        List<Integer> z = new ArrayList<>();
        // Binders sit every four rows from 4 up to tiefe - 2. t = 50 gives 4, 8, ..., 48 (12 rows)
        // and t = 41 gives 4..36 (9 rows). A depth of 5 or less gives an empty list.
        for (int i = BINDER_ABSTAND; i < tiefe - 1; i += BINDER_ABSTAND) {
            z.add(i);
        }
        return z;
    }

    /**
     * Durchhang der Leinen unter dem Dach; eine Leine weicht höchstens
     * bis KETTE_AUSWEICHEN nach unten aus.
     */
    static final double KETTE_UNTER_DACH   = 0.0;
    static final double KETTE_MITTE_TIEFER = 0.0;
    /**
     * Upper bound of the sag. leineAmBinder stops deepening once the sag passes this value.
     */
    static final double KETTE_AUSWEICHEN   = 1.0;

    // Spannt eine Leine von (x, dachY(x), za) bis (x, dachY(x), zb); liegt dazwischen
    // etwas im Weg, hängt sie in halben Schritten tiefer durch.
    private static void leineAmBinder(Bauplan p, int x, int za, int zb,
                                      boolean licht, double tiefer) {
        // Lines run along z at the roof height of their column.
        int y = dachY(x);
        double t = tiefer;
        // Tests row floor(y - t - 0.1) between the anchors and deepens by 0.5 while that row is
        // blocked. For an integer y, t = 0 and t = 0.5 both test y - 1, and t = 1.0 tests y - 2.
        // So the sag passed on is 0.0 when y - 1 is clear and 1.0 otherwise.
        while (t <= KETTE_AUSWEICHEN && !frei(p, x, (int) Math.floor(y - t - 0.1), za, zb)) {
            t += 0.5;
        }
        // Both ends sit at roof height. Math.min caps the sag when the loop stepped past
        // KETTE_AUSWEICHEN to 1.5.
        p.leine(new Bauplan.Pos(x, y, za), new Bauplan.Pos(x, y, zb), licht, Math.min(t, KETTE_AUSWEICHEN));
    }

    /**
     * Only the cells strictly between the anchor rows are checked, so the anchor rows themselves
     * may be occupied. When zb == za + 1 there is nothing to check and the result is true.
     */
    private static boolean frei(Bauplan p, int x, int y, int za, int zb) {
        for (int z = za + 1; z < zb; z++) {
            if (p.an(x, y, z) != null) return false;
        }
        return true;
    }

    // Raffungen unter dem Dach an jedem Binder.

    private static void raffungen(Bauplan p, int tiefe) {
        int b = ZELT_BREITE;
        int mitte = b / 2;
        for (int z : binder(tiefe)) {
           
            // Columns 2, 4, 6 and 8 face WEG on the left, and their mirrors 18, 16, 14 and 12 face
            // HIN on the right. x + 1 < 10 stops before the centre column.
            for (int x = 2; x + 1 < mitte; x += 2) {
                setzeRaffung(p, x, z, Bauplan.Richtung.WEG);
                setzeRaffung(p, b - 1 - x, z, Bauplan.Richtung.HIN);
            }
        }
    }

    private static void setzeRaffung(Bauplan p, int x, int z, Bauplan.Richtung richtung) {
        // Placed one row below the roof, and only if that cell is empty.
        int y = unterDach(x);
        if (p.an(x, y, z) == null) {
            p.setze(x, y, z, Bauplan.Art.ZELTRAFFUNG, richtung);
        }
    }


    
    /**
     * Fixed rows that do not depend on the tent size; for both sizes they lie in front of the
     * dance floor.
     */
    static final int[] KRONLEUCHTER_Z = { 4, 12, 20, 28 };
    static final int KRONLEUCHTER_Y   = 6;
    /**
     * Over table rows 7 and 13. At y = 6 the baskets hang directly under the roof, which is at y =
     * 7 in those columns.
     */
    static final int[] AMPEL_X        = { 7, 13 };   // x der Blumenampeln
    static final int AMPEL_Y          = 6;
    

    /**
     * Base and scene lights hang at y = 3, the height of the top wall row.
     */
    static final int GRUNDLICHT_Y   = 3;
    static final int GRUNDLICHT_STUFE = 15;

    static final int MITTE_LAUTSPRECHER_Z   = GROSS.mitteLautsprecherZ();
    static final int PULT_X = 10;
    static final int PULT_Y = 2;
    /**
     * The DJ desk is at the centre column at y = 2, on the raised podest. PULT_Z uses GROSS,
     * whereas pult(m) uses the given size.
     */
    static final int PULT_Z = GROSS.pultZ();
    static final int THRON_Y = 2;
    static final int THRON_Z = 2;

    /**
     * In this order: chandeliers, baskets, the stage via buehne, wall flower boxes, back-wall
     * flags, the throne via thron, the dance floor, the disco ball, and a grid of base and scene
     * lights.
     */
    private static void schmuecken(Bauplan p, Masse m) {
        int b = p.breite();
        int t = p.tiefe();
        int mitte = b / 2;

        // Kronleuchter in der Zeltmitte.
        for (int z : KRONLEUCHTER_Z) {
            // Chandeliers hang at y = 6 in the centre column. anKette fills y 7 and 8 with chain
            // up to the roof at y = 9, unless something sits in between.
            anKette(p, mitte, KRONLEUCHTER_Y, z, Bauplan.Art.KRONLEUCHTER);
        }

        // Blumenampeln über den Tischen.
        for (int x : AMPEL_X) {
            // z starts at 6 and steps by four up to the last table row: 6, 10, ..., 30 for GROSS.
            for (int z = TISCHE_VON_Z - 4; z <= m.tischeBisZ(); z += 4) {
                anKette(p, x, AMPEL_Y, z, Bauplan.Art.BLUMENAMPEL);
            }
        }

        // Bühne.
        buehne(p, m);

        // Blumenkästen an den Wänden, nicht am Seiteneingang.
        for (int z = TISCHE_VON_Z; z <= m.tischeBisZ(); z += 2) {
            // Skips the entrance plus one row on each side (22..26 for GROSS). On the left, x = 1
            // is checked first because barrels occupy it for z <= 15. The right side is set
            // without a check.
            if (z < m.eingangVonZ() - 1 || z > m.eingangBisZ() + 1) {
                if (p.an(1, 0, z) == null) {
                    p.setze(1, 0, z, Bauplan.Art.BLUMENKASTEN, Bauplan.Richtung.RECHTS);
                }
                p.setze(b - 2, 0, z, Bauplan.Art.BLUMENKASTEN, Bauplan.Richtung.LINKS);
            }
        }

        // Vereinsfahnen an der Bühnenrückwand.
        for (int x : new int[] { mitte - 4, mitte - 3,
                                 mitte + 3, mitte + 4 }) {
            // Flag columns at x 6, 7, 13 and 14 in row t - 2, y 2..5. They are set after buehne,
            // whose curtain fills that row.
            for (int y = 2; y <= WANDHOEHE + 1; y++) {
                p.setze(x, y, t - 2,
                        Bauplan.Art.VEREINSFAHNE, Bauplan.Richtung.HIN);
            }
        }

        thron(p);

        // Tanzboden aus Holzbrettern.
        for (int x = TANZFLAECHE_VON_X; x <= TANZFLAECHE_BIS_X; x++) {
            // The dance floor at y = 0 covers x 2..18 between the last table row and the stage
            // edge, touching neither.
            for (int z = m.tanzflaecheVonZ(); z <= m.tanzflaecheBisZ(); z++) {
                p.setze(x, 0, z, Bauplan.Art.TANZBODEN);
            }
        }

        // Disco row: the dance-floor midpoint rounded to a multiple of four. GROSS: (33 + 41) / 2
        // = 37, 37 / 4 = 9.25, rounded to 9, giving 36. KLEIN: (31 + 33) / 2 = 32 gives 32.
        int discoZ = Math.round((m.tanzflaecheVonZ() + m.tanzflaecheBisZ()) / 2f / 4f) * 4;
        // Discokugel an der Kette über der Tanzfläche.
        anKette(p, mitte, 6, discoZ, Bauplan.Art.DISCOKUGEL);

        // Grundlicht im Raster; ist der Platz belegt, weicht es nach außen aus.
        for (int x : new int[] { 4, mitte, b - 5 }) {
            // Base lights go at x 4, 10 and 16 on z = 2, 6, 10, ... below t - 1. If an off-centre
            // cell is taken, the light moves one column outwards, and it is dropped if that cell
            // is taken too. At z = 42 in the large tent, the truss towers at x 4 and 16 push it to
            // x 3 and 17. The centre column never moves.
            for (int z = 2; z < t - 1; z += 4) {
                int gx = p.an(x, GRUNDLICHT_Y, z) != null && x != mitte
                        ? (x < mitte ? x - 1 : x + 1) : x;
                if (p.an(gx, GRUNDLICHT_Y, z) == null) {
                    p.setze(gx, GRUNDLICHT_Y, z, Bauplan.Art.GRUNDLICHT);
                }
            }
        }
         // Scene lights fill the other half of the grid, z = 4, 8, 12, ..., and are skipped, not
         // moved, where the cell is taken.
         for (int x : new int[] { 4, mitte, b - 5 }) {
            for (int z = 4; z < t - 1; z += 4) {
                if (p.an(x, GRUNDLICHT_Y, z) == null) {
                    p.setze(x, GRUNDLICHT_Y, z, Bauplan.Art.SZENENLICHT);
                }
            }
        }
    

    }

    /**
     * Thron vorn im Zelt: zweistufiges Podest mit Thronsesseln,
     * Baldachin, Fahnen und zwei Fahnenmasten.
     */   
    private static void thron(Bauplan p) {

        // With ten seats, THRONSITZE.length / 2 = 5, so the lower step covers x 5..15 and z 1..5
        // at y = 0.
        int mitte = p.breite() / 2;

        // Untere Stufe des Thronpodests.
        for (int x = mitte- THRONSITZE.length/2; x <= mitte + THRONSITZE.length/2; x++) {
            for (int z = THRONMAST_Z; z <= 5; z++) {
                p.setze(x, 0, z, Bauplan.Art.BUEHNENPODEST);
            }
        }
        // Ein Sockel je Mast
        p.setze(mitte-THRONSITZE.length/2 -1, 0,THRONMAST_Z, Bauplan.Art.BUEHNENPODEST);
        // Mast bases at x 4 and 16, matching mitte ± THRONMAST_ABSTAND.
        p.setze(mitte+THRONSITZE.length/2 +1, 0,THRONMAST_Z, Bauplan.Art.BUEHNENPODEST);

        // Obere Stufe.
         for (int x = mitte - 5; x <= mitte + 5; x++) {
            // The upper step at y = 1 covers x 5..15 but only z 1..4, which leaves z = 5 as the
            // lower step for the flower boxes.
            for (int z = THRONMAST_Z; z <= THRONMAST_Z +3; z++) {
                p.setze(x, 1, z, Bauplan.Art.BUEHNENPODEST);
            }
        }

        // Thronsessel
        for (int versatz : THRONSITZE) {
            // Seats stand at y = 2 on the upper step in row z = 2, facing WEG. Offset 0 is not in
            // the list, so x = 10 stays free.
            p.setze(mitte + versatz, THRONMAST_SPITZE - 2, THRONMAST_Z + 1, Bauplan.Art.THRONSESSEL, Bauplan.Richtung.WEG);
        }
 
        // ---- Baldachin über dem Thron ----
        for (int x = mitte - 2; x <= mitte + 2; x++) {
            for (int z = THRONMAST_Z; z <= THRONMAST_Z + 2; z++) {
                // A canopy of 5 × 3 cells at y = 6 over x 8..12 and z 1..3.
                p.setze(x, 6, z, Bauplan.Art.BALDACHIN);
            }
        }

        // Fahnen hinter dem Thron
        for (int x : new int[] {mitte - 3, mitte - 2, mitte + 2, mitte + 3 }) {
            // Flags at x 7, 8, 12 and 13 in the front row z = 1, y 2..5.
            for (int y = 2; y <= 5; y++) {
                p.setze(x, y, 1,Bauplan.Art.VEREINSFAHNE, Bauplan.Richtung.WEG);
            }
        }

        // ---- Fahnenmasten links und rechts ----
        for (int seite : new int[] { -1, 1 }) {
            int x = mitte + seite * THRONMAST_ABSTAND;
            // Poles fill y 1..3, above the base at y = 0. The mast flag at y = 4 points away from
            // the centre: LINKS on the left, RECHTS on the right.
            for (int y = THRONMAST_Z; y < THRONMAST_SPITZE; y++) {
                p.setze(x, y, THRONMAST_Z, Bauplan.Art.FAHNENMAST);
            }
            p.setze(x, THRONMAST_SPITZE, THRONMAST_Z,Bauplan.Art.FAHNENMAST_FAHNE, seite < 0 ? Bauplan.Richtung.LINKS : Bauplan.Richtung.RECHTS);
        }

         
        // ---- Blumenkästen vor dem Thron ----
        for (int x = mitte - 5; x <= mitte + 5; x++) {
            // Flower boxes at y = 1, z = 5 across x 5..15, leaving x 9..11 open in front of the
            // centre.
            if (Math.abs(x - mitte) > 1) {
                p.setze(x, 1, THRONMAST_Z + 4,Bauplan.Art.BLUMENKASTEN, Bauplan.Richtung.WEG);
            }
        }
         
    }

    /**
     * Bühne mit Kante, Boxen, Traversen, Licht, Instrumenten und Vorhang.
     */
    private static void buehne(Bauplan p, Masse m) {
        int b = p.breite();
        int t = p.tiefe();
        int mitte = b / 2;
        // For GROSS: edge 42, microphones 43, podest 46 and right stage column 18.
        int kante = m.buehneVonZ();
        int mikro = m.mikroZ();
        int podest = m.podestVonZ();
        int rechts = b - 1 - BUEHNE_VON_X;

        for (int x = BUEHNE_VON_X; x <= rechts; x++) {
            // The stage edge goes at y = 0 on the first stage row. The three centre columns,
            // 9..11, are a staircase.
            p.setze(x, 0, kante, Math.abs(x - mitte) <= 1 ? Bauplan.Art.BUEHNENTREPPE : Bauplan.Art.BUEHNENKANTE, Bauplan.Richtung.HIN);
        }

        // Items on the edge depend on the distance d from the centre: monitors at d = 3,
        // subwoofers at 4 and 7, flower boxes at 2, 5 and 8. d = 0 and 1 keep the stairs clear,
        // and d = 6 (x 4 and 16) is where groundSupport puts the truss feet.
        for (int x = BUEHNE_VON_X; x <= rechts; x++) {
            int d = Math.abs(x - mitte);
            if (d == 3) {
                p.setze(x, 1, kante, Bauplan.Art.MONITORBOX, Bauplan.Richtung.WEG);
            }
            else if (d == 4 || d == 7) {
                p.setze(x, 1, kante, Bauplan.Art.SUBWOOFER, Bauplan.Richtung.HIN);
            }
            else if (d > 1 && d != 6) {
                p.setze(x, 1, kante, Bauplan.Art.BLUMENKASTEN, Bauplan.Richtung.HIN);
            }
        }

        // Mikrofonständer
        for (int versatz : new int[] { GITARRE_X, GESANG_X, WILLI_X }) {
            // Microphones at x 5, 8 and 12 in the row behind the edge.
            p.setze(mitte + versatz, 1, mikro, Bauplan.Art.MIKROFONSTAENDER, Bauplan.Richtung.HIN);
        }

        // Truss rectangle from x 4 to 16, and from the stage edge to t - 3.
        groundSupport(p, mitte - TURM_X, mitte + TURM_X, kante, t - 3);
        // Line arrays at x 6 and 14 on the front truss line: the upper part at y = 4, just below
        // the truss, and the lower part at y = 3.
        for (int x : new int[] { mitte - ARRAY_X, mitte + ARRAY_X }) {
            p.setze(x, TRAVERSE_Y - 1, kante, Bauplan.Art.LINE_ARRAY_OBEN, Bauplan.Richtung.HIN);
            p.setze(x, TRAVERSE_Y - 2, kante, Bauplan.Art.LINE_ARRAY, Bauplan.Richtung.HIN);
        }
        // Between the towers (x 5..15), the seven columns with d < 4 get a light at y = 4; d = 1
        // gives LED_PAR. An LED bar at y = 6 goes only where unterDach(x) > 5, i.e. x 6..14, so it
        // stays below the roof.
        for (int x = mitte - TURM_X + 1; x <= mitte + TURM_X - 1; x++) {
            int d = Math.abs(x - mitte);
            if (d < 4) {
                Bauplan.Art licht = switch (d) {
                    case 0 -> Bauplan.Art.BLINDER_4;
                    case 2 -> Bauplan.Art.STROBE_BAR;
                    case 3 -> Bauplan.Art.BLINDER_2;
                    default -> Bauplan.Art.LED_PAR;
                };
                p.setze(x, TRAVERSE_Y - 1, kante, licht, Bauplan.Richtung.HIN);
            }
            if (unterDach(x) > 5) {
                p.setze(x, 6, kante, Bauplan.Art.LED_BAR, Bauplan.Richtung.HIN);
            }
        }
 
        // An LED wall five wide (x 8..12) and three high (y 2..4) in row t - 2, in front of the
        // back wall.
        for (int x = mitte - 2; x <= mitte + 2; x++) {
            for (int y = 2; y <= WANDHOEHE; y++) {
                p.setze(x, y, t - 2, Bauplan.Art.LED_WAND, Bauplan.Richtung.HIN);
            }
        }

        // Amplifiers one row before the raised podest, at x 4 and x 17.
        p.setze(mitte + GITARRE_X - 1, 1, podest -1, Bauplan.Art.VERSTAERKER, Bauplan.Richtung.HIN);
        p.setze(mitte + KEYBOARD_X + ARRAY_X, 1, podest -1, Bauplan.Art.VERSTAERKER,  Bauplan.Richtung.HIN);
        p.setze(WILLI_X + 1, 1, mikro + 1, Bauplan.Art.E_GITARRE, Bauplan.Richtung.HIN);
        // Drums at x 7 and keyboard at x 13, at y = 2 on the front row of the raised podest.
        p.setze(mitte + SCHLAGZEUG_X, 2, podest, Bauplan.Art.SCHLAGZEUG, Bauplan.Richtung.HIN);
        p.setze(mitte + KEYBOARD_X, 2, podest, Bauplan.Art.KEYBOARD, Bauplan.Richtung.HIN);
        // Flight cases in row t - 3: two stacked at x 2 and one at x 18.
        p.setze(BUEHNE_VON_X, 1, t - 3, Bauplan.Art.FLIGHTCASE, Bauplan.Richtung.HIN);
        p.setze(BUEHNE_VON_X, 2, t - 3, Bauplan.Art.FLIGHTCASE, Bauplan.Richtung.RECHTS);
        p.setze(rechts, 1, t - 3, Bauplan.Art.FLIGHTCASE, Bauplan.Richtung.HIN);

        // The curtain in row t - 2 starts at y = 2 over the raised podest (x 5..15) and at y = 1
        // elsewhere. It rises at most four rows and ends at least two rows below the roof, and its
        // top cell is the valance. At x = 10: min(8 - 1, 2 + 4) = 6, so y 2..6. At x = 2: min(4 -
        // 1, 1 + 4) = 3, so y 1..3. Cells already taken, such as the LED wall, are kept.
        for (int x = BUEHNE_VON_X; x <= rechts; x++) {
            int unten = x >= PODEST_VON_X && x <= b-1-PODEST_VON_X ? 2 : 1;
            int volant = Math.min(unterDach(x)-1, unten + 4);
            for (int y = unten; y <= volant; y++) {
                if (p.an(x, y, t - 2) == null) {
                    p.setze(x, y, t - 2, y == volant
                            ? Bauplan.Art.BUEHNENVOLANT : Bauplan.Art.BUEHNENVORHANG, Bauplan.Richtung.HIN);
                }
            }
        }
    }

   /**
    * Each of the four corners gets a foot at y = 1, truss pieces from y = 2 to TRAVERSE_Y - 2, and
    * a chain hoist at TRAVERSE_Y - 1. Corner pieces and straight light truss then close the frame
    * at TRAVERSE_Y. With 5 that means foot 1, truss 2..3, hoist 4 and frame 5.
    */
   private static void groundSupport(Bauplan p, int links, int rechts, int vorn, int hinten) {
        int y = TRAVERSE_Y;
        for (int x : new int[] { links, rechts }) {
            for (int z : new int[] { vorn, hinten }) {
                p.setze(x, 1, z, Bauplan.Art.TRAVERSENFUSS, Bauplan.Richtung.HIN);
                for (int h = 2; h < y - 1; h++) {
                    p.setze(x, h, z, Bauplan.Art.BUEHNENTRAVERSE, Bauplan.Richtung.HIN);
                }
                p.setze(x, y - 1, z, Bauplan.Art.KETTENZUG, Bauplan.Richtung.HIN);
            }
        }

        // Corner directions go round the rectangle: LINKS at front left, HIN at front right,
        // RECHTS at back right, WEG at back left.
        p.setze(links, y, vorn, Bauplan.Art.TRAVERSENECKE, Bauplan.Richtung.LINKS);
        p.setze(rechts, y, vorn, Bauplan.Art.TRAVERSENECKE, Bauplan.Richtung.HIN);
        p.setze(rechts, y, hinten, Bauplan.Art.TRAVERSENECKE, Bauplan.Richtung.RECHTS);
        p.setze(links, y, hinten, Bauplan.Art.TRAVERSENECKE, Bauplan.Richtung.WEG);

        // Straight pieces fill only the cells between the corners, so the corner pieces are not
        // overwritten.
        for (int x = links + 1; x < rechts; x++) {
            p.setze(x, y, vorn, Bauplan.Art.LICHTTRAVERSE, Bauplan.Richtung.HIN);
            p.setze(x, y, hinten, Bauplan.Art.LICHTTRAVERSE, Bauplan.Richtung.HIN);
        }
        for (int z = vorn + 1; z < hinten; z++) {
            p.setze(links, y, z, Bauplan.Art.LICHTTRAVERSE, Bauplan.Richtung.LINKS);
            p.setze(rechts, y, z, Bauplan.Art.LICHTTRAVERSE, Bauplan.Richtung.RECHTS);
        }
    }
    // DJ-Technik: Pult, Lautsprecher, Effekte und Lichttraversen
    //   über Pult und Tanzfläche.
    private static void partytechnik(Bauplan p, Masse m) {
        int b = p.breite();
        int mitte = b / 2;
        int pultZ = m.pultZ();
        // For GROSS: desk row 47, and side-wall speakers at z = 21.
        int lautZ = m.mitteLautsprecherZ();

        // The desk sits at (10, 2, pultZ), on top of the raised podest at y = 1.
        p.setze(PULT_X, PULT_Y, pultZ,Bauplan.Art.DJ_PULT, Bauplan.Richtung.HIN);

        // Stage-side speakers stand on flight cases at x 2 and 18 in the microphone row.
        for (int x : new int[] { BUEHNE_VON_X, b - 1 - BUEHNE_VON_X }) {
            p.setze(x, 1, m.mikroZ(), Bauplan.Art.FLIGHTCASE, Bauplan.Richtung.HIN);
            p.setze(x, 2, m.mikroZ(), Bauplan.Art.LAUTSPRECHER, Bauplan.Richtung.HIN);
        }

        // Side-wall speakers at x 1 and 19 go only where the cell is free, so an earlier part
        // there stays.
        if (p.an(1, 0, lautZ) == null) {
            p.setze(1, 0, lautZ, Bauplan.Art.LAUTSPRECHER, Bauplan.Richtung.RECHTS);
        }
        if (p.an(b - 2, 0, lautZ) == null) {
            p.setze(b - 2, 0, lautZ, Bauplan.Art.LAUTSPRECHER, Bauplan.Richtung.LINKS);
        }

        // Nebel, Konfetti und Zeltbarometer vor dem Pult.
        p.setze(mitte - 3, 1, pultZ - 2, Bauplan.Art.NEBELMASCHINE, Bauplan.Richtung.HIN);
        p.setze(mitte + 3, 1, pultZ - 2, Bauplan.Art.KONFETTIKANONE,  Bauplan.Richtung.HIN);
        p.setze(b - 5, 1, pultZ-1,  Bauplan.Art.ZELTBAROMETER, Bauplan.Richtung.HIN);

        // Two rows before the desk: light truss at y = 6 across x 6..14, moving heads below it at
        // y = 5 (x 6, 10, 14), and LED spots above it at y = 7 (x 8, 12).
        int traverseZ = pultZ-2;
        for (int x = TURM_X; x <= b - 1 - TURM_X; x++) {
            p.setze(x, TRAVERSE_Y + 1, traverseZ, Bauplan.Art.LICHTTRAVERSE, Bauplan.Richtung.HIN);
        }
        for (int x : new int[] { mitte - 4, mitte, mitte + 4 }) {
            p.setze(x, TRAVERSE_Y, traverseZ, Bauplan.Art.MOVING_HEAD, Bauplan.Richtung.HIN);
        }
        for (int x : new int[] { mitte - 2, mitte + 2 }) {
            p.setze(x, TRAVERSE_Y + 2, traverseZ,Bauplan.Art.LED_SCHEINWERFER, Bauplan.Richtung.HIN);
        }

        // Same disco row as in schmuecken. The dance truss goes one row behind the start of the
        // floor, but at least one row before the disco ball: GROSS min(34, 35) = 34, KLEIN min(32,
        // 31) = 31.
        int discoZ = Math.round((m.tanzflaecheVonZ() + m.tanzflaecheBisZ()) / 2f / 4f) * 4;
        int tanzZ = Math.min(m.tanzflaecheVonZ() + 1, discoZ - 1);
        for (int x = TURM_X; x <= b - 1 - TURM_X; x++) {
            p.setze(x, TRAVERSE_Y + 1, tanzZ,Bauplan.Art.LICHTTRAVERSE, Bauplan.Richtung.HIN);
        }
        for (int x : new int[] { mitte - 4, mitte - 2, mitte + 2, mitte + 4 }) {
            p.setze(x, TRAVERSE_Y, tanzZ, Bauplan.Art.MOVING_HEAD, Bauplan.Richtung.HIN);
        }
    }

    /** Saalkellner stehen vor der Theke. */
    public static List<Bauplan.Pos> saalkellner(Masse m) {
        // Fixed positions at x = 4 in front of the counter, z 6 and 11; the given size does not
        // affect them.
        return List.of(
                new Bauplan.Pos(THEKE_X + 1, 0, 6),
                new Bauplan.Pos(THEKE_X + 1, 0, 11));
    }

    /** Position des DJ-Pults. */
    public static Bauplan.Pos pult() { return pult(GROSS); }
    public static Bauplan.Pos pult(Masse m) {
        // The desk z follows the size; x and y are fixed.
        return new Bauplan.Pos(PULT_X, PULT_Y, m.pultZ());
    }

       /** Türsteher außerhalb beider Seitenwände, kurz vor dem Seiteneingang. */
     public static List<Bauplan.Pos> tuersteher() { return tuersteher(GROSS); }
    public static List<Bauplan.Pos> tuersteher(Masse m) {
        // Two rows before the entrance and three cells outside each side wall, at x = -3 and x =
        // 23, outside the plan's 0..20 range. GROSS gives z = 21.
        int z = m.eingangVonZ() - 2;
        return List.of(new Bauplan.Pos(-3, 0, z), new Bauplan.Pos(ZELT_BREITE - 1 + 3, 0, z));
    } 

    // Hängt art an einer Kette auf, die bis zum nächsten belegten Platz nach oben reicht.

        private static void anKette(Bauplan p, int x, int y, int z, Bauplan.Art art){
            // Places art, then fills each cell above it with KETTE until it reaches an occupied
            // cell or the top of the plan. If the cell directly above is taken, no chain is added.
            p.setze(x, y, z, art);
            for (int k = y + 1; k < p.hoehe() && p.an(x, k, z) == null; k++) {
                p.setze(x, k, z, Bauplan.Art.KETTE);
            }
        }

            /** Bauplan des Bierwagens. */
            public static Bauplan bierwagen() { return WagenPlan.bierwagen(); }

            /** Sitzplätze im Zelt: zwei je Bierbank. */
            public static long sitzplaetze(Bauplan p) {
                // Each BIERBANK cell counts as two seats. The 2L factor makes the product a long.
                return 2L * p.anzahl(Bauplan.Art.BIERBANK);
            }

}
