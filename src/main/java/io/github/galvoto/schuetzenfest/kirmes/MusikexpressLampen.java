/*
 * Fixes the layout numbers of a Musikexpress ride in raster units and turns them into one ordered
 * list of lamp places. plaetze() walks the track, crown, rotating ring, pillars, floor rays and
 * the arms and cars of twenty cars, then passes the same list to fassade, dach and aufsatz, which
 * append the front, roof and crest lamps. ring and schriftPunkte supply square outlines and
 * dot-matrix lettering for several of these groups. Each Platz keeps its group, its index and
 * count within its row, a row number and an optional parent name, and derives its name and colour
 * from those fields. Smaller y values lie higher, because heights are subtracted from PODEST_Y.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Aufbau-Zahlen und Grundrisse des Musikexpress: wohin kommt welches Lämpchen, an welchem
 * Elternteil hängt es.
 */
public final class MusikexpressLampen {

    /**
     * Only static members exist; the private constructor keeps the class from being instantiated.
     */
    private MusikexpressLampen() {
    }

    // Abstand der Lämpchen im Raster
    static final float SCHRITT = 4.0F;

    // Rastereinheiten je Block
    public static final float JE_BLOCK = 8.0F;
    public static final float BODEN = 24.0F;

    // Bahn
    public static final int BAHN_LICHTER = 108;
    public static final float BAHN_HALB = 10f;

    /**
     * Reference height of the platform; everything above it gets a smaller y, e.g. tower rows step
     * from 20 towards -76.
     */
    public static final float PODEST_Y = 20f;

    /**
     * Converts the track height from MusikexpressGeometrie.bahnHoehe, given in blocks, into raster
     * units via JE_BLOCK and subtracts it from the platform height; a height of 0.5 blocks gives
     * 20 - 0.5 * 8 = 16.
     */
    public static float bahnY(double winkel) {
        return PODEST_Y - (float) (MusikexpressGeometrie.bahnHoehe(winkel) * JE_BLOCK);
    }


    // Arme
    public static final int ARM_LICHTER = 8;
    /**
     * Arm lamps start 3 units beyond this, so they sit at z = -15, -19, ... -43 for the eight
     * lamps.
     */
    public static final float ARM_VON = SCHRITT * 3;

    // Wagen
    public static final int WAGEN_LICHTER = 4;
    public static final float WAGEN_R = SCHRITT * 14;
    public static final float WAGEN_HALBE_LAENGE = 7f;
    public static final float WAGEN_HALBE_BREITE = 6f;
    public static final float LEHNE_OBEN = -10f;

    public static final int BAHN_STUECKE = 48;

    public static final float SCHUERZE = 5f;

    // Säulen und Nabe
    public static final float NABE_Y = 5.6000004f;
    public static final float SAEULE_HALB = 10f;
    public static final float SAEULE_OBEN = -16f;
    /**
     * One lamp per entry and pillar side; the array length is the count stored in each pillar
     * Platz.
     */
    static final float[] SAEULEN_REIHEN = {18f, 14f, 1.6000004f, -2.3999996f, -6.3999996f, -10.4f, -14.4f, -18.4f};
    public static final int SAEULEN_SEITEN = 4;

    // Drehkranz
    public static final String DREHTEIL = "drehteil";

    // Krone: Stufen von unten nach oben kleiner
    public static final float KRONE_HALB = 4 * SCHRITT;
    /**
     * Half widths 16, 12 and 8 of the three crown tiers; each becomes one square ring of lamps.
     */
    public static final float[] KRONE_STUFEN = {KRONE_HALB, 3 * SCHRITT, 2 * SCHRITT};
    public static final float KRONE_STUFE = 4f;
    public static final float KRONE_UNTEN = -4 * SCHRITT;
    /**
     * With three tiers this is -16 - 3 * 4 = -28.
     */
    public static final float KRONE_OBEN = KRONE_UNTEN - KRONE_STUFEN.length * SCHRITT;

    // Kranz um den Mast
    public static final float KRANZ_HALB = 3 * SCHRITT;
    public static final float KRANZ_OBEN = 3.6000004f;
    public static final float KRANZ_HOEHE = 4f;

    // Fassade
    public static final float WAND_HALB = 88f;
    public static final float WAND_Z = 78f;
    public static final float WAND_DICKE = SCHRITT;
    public static final float WAND_OBEN = -64f;

    // Türme
    public static final float TURM_AUSSEN = 92f;
    public static final float TURM_BREITE = 2 * SCHRITT;
    public static final float TURM_TIEFE = 28f;
    public static final float TURM_OBEN = -80f;

    // Dach und Blendenband
    public static final float DACH_VORN = -66f;
    public static final float DACH_STUECK = 9 * SCHRITT;
    public static final int DACH_STUECKE = 4;
    public static final float DACH_UNTEN = -12 * SCHRITT;
    public static final float DACH_DICKE = 4f;
    public static final float DACH_HALB = WAND_HALB + 4f;
    public static final float BLENDE_HALB = WAND_HALB + 2 * SCHRITT;
    public static final float BLENDE_HOEHE = 4 * SCHRITT;
    public static final float BLENDE_TIEFE = SCHRITT;
    public static final float BLENDE_Z = -70f;
    public static final float BLENDE_OBEN = -64f;
    /**
     * Three lamp rows of the valance band at y = -60, -56 and -52.
     */
    public static final float[] BLENDE_REIHEN = {BLENDE_OBEN + 4, BLENDE_OBEN + 8, BLENDE_OBEN + 12};


    // Pfeiler
    public static final float PFEILER_X = WAND_HALB;
    public static final float PFEILER_HALB = SCHRITT;

    // Behang
    public static final float BEHANG_HALB = 84f;
    public static final float BEHANG_HOEHE = 2 * SCHRITT;

    // Deckenreihen
    public static final float[] DECKE_Z = {-54f, -30f, -6f, 18f, 42f, 66f};

    // Sterne
    public static final float[] STERNE_X = {-60f, -30f, 0, 30f, 60f};
    public static final float STERN_Y = -72f;
    public static final float STERN_Z = 77f;

    // Kugellampen
    public static final float[][] KUGELN = {{-32f, 54f}, {32f, 54f}, {-32f, -28f}, {32f, -28f}};
    public static final float KUGEL_Y = -28f;

    // Strahler und Strahlen am Boden
    public static final float[] STRAHLER_X = {-60f, -36f, -12f, 12f, 36f, 60f};
    public static final int STRAHLEN = 12;
    public static final int STRAHL_LICHTER = 8;

    // Rosetten und Girlande
    public static final float[] ROSETTEN_X = {-16 * SCHRITT, -8 * SCHRITT, 0, 8 * SCHRITT, 16 * SCHRITT};
    /**
     * Only the middle rosette has radius 8; the others have 6, which decides their lamp count in
     * dach.
     */
    public static final float[] ROSETTEN_R = {1.5f * SCHRITT, 1.5f * SCHRITT, 2 * SCHRITT, 1.5f * SCHRITT, 1.5f * SCHRITT};
    public static final float ROSETTE_Y = -9 * SCHRITT;
    public static final float ROSETTE_Z = -67f;
    // Knoten der Girlande, dazwischen hängt sie durch
    static final float[] GIRLANDE_X = {-21 * SCHRITT, -16 * SCHRITT, -8 * SCHRITT, 0, 8 * SCHRITT, 16 * SCHRITT, 21 * SCHRITT};
    public static final float GIRLANDE_DURCHHANG = 1.5f * SCHRITT;

    // Aufsatz: Fächer, Eckfächer, Bögen, Schrift
    public static final float AUFSATZ_Z = -69f;
    public static final float BOGEN_Z = AUFSATZ_Z + 1f;
    public static final float FAECHER_R = 8 * SCHRITT;
    public static final int FAECHER_BLAETTER = 7;
    public static final float ECKE_R = 6 * SCHRITT;
    public static final float ECKE_X = 18 * SCHRITT;
    public static final int ECKE_BLAETTER = 4;
    /**
     * Left edges of six pointed arches, three on each side of the centre; each arch is
     * BOGEN_BREITE wide.
     */
    public static final float[] BOGEN_X = {-17.75f * SCHRITT, -14.5f * SCHRITT, -11.25f * SCHRITT, 8.25f * SCHRITT, 11.5f * SCHRITT, 14.75f * SCHRITT};
    public static final float BOGEN_BREITE = 3f * SCHRITT;
    public static final float BOGEN_HOEHE = 5f * SCHRITT;

    public static final String SCHRIFT = "MUSIK-EXPRESS";
    public static final float SCHILD_HALB = 19.5f * SCHRITT;
    public static final float SCHILD_UNTEN = -104f;
    public static final float SCHILD_HOEHE = 18f;
    public static final float SCHILD_Z = -62f;
    public static final float PUNKT = 2f;

    // Fahnen
    public static final float[] FAHNEN_X = {-21 * SCHRITT, -14 * SCHRITT, 14 * SCHRITT, 21 * SCHRITT};
    public static final float FAHNEN_Z = -40f;
    public static final float FAHNEN_OBEN = -112f;

    // Kassenhäuschen
    public static final float KASSE_X = -60f;
    public static final float KASSE_Z = -84f;
    public static final float KASSE_HALB = 2 * SCHRITT;
    public static final float KASSE_HOEHE = 5 * SCHRITT;

    /**
     * Scalloped rim radius: between 0.81 r and 0.97 r, with |sin| producing one bulge per leaf
     * across the span. For r = 32, seven leaves over pi: 25.92 at winkel 0, 31.04 at pi/14, the
     * middle of the first leaf.
     */
    public static float faecherRand(double winkel, float r, int blaetter, double spanne) {
        return r * 0.81f + r * 0.16f * (float) Math.abs(Math.sin(blaetter * Math.PI * winkel / spanne));
    }

    // Pixelschrift: fünf Spalten, sieben Zeilen je Zeichen, '1' ist ein Lämpchen
    static final Map<Character, String[]> ZEICHEN = Map.ofEntries(
            Map.entry('M', new String[]{
                "10001",
                "11011",
                "10101",
                "10101",
                "10001",
                "10001",
                "10001"}),
            Map.entry('U', new String[]{
                "10001",
                "10001",
                "10001",
                "10001",
                "10001",
                "10001",
                "01110"}),
            Map.entry('S', new String[]{
                "01111",
                "10000",
                "10000",
                "01110",
                "00001",
                "00001",
                "11110"}),
            Map.entry('I', new String[]{
                "11111",
                "00100",
                "00100",
                "00100",
                "00100",
                "00100",
                "11111"}),
            Map.entry('K', new String[]{
                "10001",
                "10010",
                "10100",
                "11000",
                "10100",
                "10010",
                "10001"}),
            Map.entry('E', new String[]{
                "11111",
                "10000",
                "10000",
                "11110",
                "10000",
                "10000",
                "11111"}),
            Map.entry('X', new String[]{
                "10001",
                "10001",
                "01010",
                "00100",
                "01010",
                "10001",
                "10001"}),
            Map.entry('P', new String[]{
                "11110",
                "10001",
                "10001",
                "11110",
                "10000",
                "10000",
                "10000"}),
            Map.entry('R', new String[]{
                "11110",
                "10001",
                "10001",
                "11110",
                "10100",
                "10010",
                "10001"}),
            Map.entry('-', new String[]{
                "00000",
                "00000",
                "00000",
                "01110",
                "00000",
                "00000",
                "00000"}));

    /**
     * Each letter takes six cells (five columns plus a gap), so the text is centred around x = 0:
     * 13 letters give 77 cells of width 2 and a left edge at -77. Every '1' yields a point at its
     * cell centre, e.g. the top-left dot of 'M' lands at (-76, -119). The third value is the
     * letter number as a float. Every character of SCHRIFT has a pattern in ZEICHEN; a character
     * without one would make zeichen null.
     */
    public static List<float[]> schriftPunkte() {
        List<float[]> punkte = new ArrayList<>();
        float breite = PUNKT;
        float links = -((SCHRIFT.length() * 6 - 1) * breite) / 2;
        float oben = -120f;
        for (int b = 0; b < SCHRIFT.length(); b++) {
            String[] zeichen = ZEICHEN.get(SCHRIFT.charAt(b));
            for (int zeile = 0; zeile < zeichen.length; zeile++) for (int spalte = 0; spalte < zeichen[zeile].length(); spalte++) if (zeichen[zeile].charAt(spalte) == '1') {
                punkte.add(new float[]{links + (b * 6 + spalte + 0.5f) * breite, oben + (zeile + 0.5f) * breite, b});
            }
        }
        return punkte;
    }

    // Alle Lämpchenplätze des Fahrgeschäfts in fester Reihenfolge.
    public static List<Platz> plaetze() {
        // Builds all lamp places in a fixed order; the position within the returned list depends
        // on each block running in this sequence.
        List<Platz> nummiert = new ArrayList<>();

        // Bahn
        float bahnR = 67f;

        // 108 lamps on a circle of radius 67 around the axis; angle 0 lies at z = -67, and y sits
        // 3 units below the track surface given by bahnY for that angle.
        for (int i = 0; i < BAHN_LICHTER; i++) {
            double winkel = FahrgeschaeftGeometrie.grundwinkel(i, BAHN_LICHTER);
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.BAHN, i, BAHN_LICHTER, 0, null,
                bahnR * (float) Math.sin(winkel), bahnY(winkel) + 3, -bahnR * (float) Math.cos(winkel)));
        }

        // Krone: ein Ring je Stufe
        for (int seite = 0; seite < KRONE_STUFEN.length; seite++) {
            // Tier rows lie at y = -18, -22 and -26, two units above each tier's lower edge;
            // passing the tier index as spur makes all lamps of a tier share that row number.
            float y = KRONE_UNTEN - seite * SCHRITT - 2;
            ring(nummiert, MusikexpressLichter.Gruppe.KRONE, null, 0, 0, KRONE_STUFEN[seite], KRONE_STUFEN[seite] + 1, y, seite);
        }

        // Drehkranz, hängt am Drehteil
        ring(nummiert, MusikexpressLichter.Gruppe.DREHKRANZ, DREHTEIL, 0, 0, KRANZ_HALB, KRANZ_HALB + 1, 7.1000004f, -1);
        // Säulen: eine Lichterreihe je Seite
        for (int seite = 0; seite < 4; seite++) for (int reihe = 0; reihe < SAEULEN_REIHEN.length; reihe++) {
            // Lamps sit one unit outside the pillar half width: side 0 at z = -11, side 1 at x =
            // 11, side 2 at z = 11, side 3 at x = -11, each with eight rows.
            float achse = SAEULE_HALB + 1;
            float x = seite == 1 ? achse : seite == 3 ? -achse : 0;
            float z = seite == 0 ? -achse : seite == 2 ? achse : 0;
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.SAEULE, reihe, SAEULEN_REIHEN.length, seite, null, x, SAEULEN_REIHEN[reihe], z));
        }

        // Strahlen: zwölf Reihen vom Kranz nach außen
        for (int s = 0; s < STRAHLEN; s++) {
            // The half-step offset turns the twelve rays to 15, 45, 75 ... degrees; lamps run from
            // radius 14 to 42 at y = 19.5, half a unit above the platform.
            double winkel = 2 * Math.PI * (s + 0.5) / STRAHLEN;
            for (int d = 0; d < STRAHL_LICHTER; d++) {
                float r = KRANZ_HALB + 2 + d * SCHRITT;
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.STRAHL, d, STRAHL_LICHTER, s, null, r * (float) Math.sin(winkel), PODEST_Y - 0.5f, -r * (float) Math.cos(winkel)));
            }
        }

        // Arme und Wagen: je Wagen die Lämpchen seines Arms, dann die des Wagens
        for (int wagen = 0; wagen < 20; wagen++) {
            // All twenty arms get identical coordinates; only the parent name arm_<n> and the row
            // number tell them apart.
            for (int ring = 0; ring < ARM_LICHTER; ring++) {
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.ARM, ring, ARM_LICHTER, wagen, "arm_" + wagen, 0, -1.5f, -(ARM_VON + 3 + ring * SCHRITT)));
            }
            for (int sitz = 0; sitz < WAGEN_LICHTER; sitz++) {
                // Four lamps along the top of the backrest at x = -6, z = -4.5, -1.5, 1.5 and 4.5,
                // all attached to wagen_<n>.
                float y = LEHNE_OBEN - 0.5f;
                float z = -4.5f + sitz * 9f / 3f;
                float x = -WAGEN_HALBE_BREITE;
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.WAGEN, sitz, WAGEN_LICHTER, wagen, "wagen_" + wagen, x, y, z));
            }
        }

        // These append after the ride lamps, so their list positions follow those of every ride
        // lamp.
        fassade(nummiert);
        dach(nummiert);
        aufsatz(nummiert);

        // Returns an unmodifiable copy, so callers cannot add or remove places.
        return List.copyOf(nummiert);
    }

    private static void fassade(List<Platz> nummiert) {
        // Portal lamps sit one unit in front of the wall plane at z = 78.
        float vornFassade = WAND_Z - 1;

        // Umriss des Portals: links hoch, oben quer, rechts herunter
        List<float[]> portal = new ArrayList<>();
        // The outline runs 21 lamps up the left side (y 20 to -60), 44 across the top (x -86 to 86
        // at y -62) and 20 down the right (y -58 to 20), 85 in all. The right side starts one step
        // below the top so the corner lamp is not repeated.
        float bogenR = WAND_HALB - 2;
        float bogenHoehe = -62f;
        float portalBreite = 2 * bogenR;
        float portalMitte = 0;

        for (float y = PODEST_Y; y > bogenHoehe; y -= SCHRITT) {
            portal.add(new float[]{portalMitte - portalBreite / 2, y});
        }
        for (float x = -bogenR; x <= bogenR; x += SCHRITT) {
            portal.add(new float[]{portalMitte + x, bogenHoehe});
        }
        for (float y = bogenHoehe + SCHRITT; y <= PODEST_Y; y += SCHRITT) {
            portal.add(new float[]{portalMitte + portalBreite / 2, y});
        }
        // Index follows the outline order, from bottom left up, across and down to bottom right.
        for (int i = 0; i < portal.size(); i++) {
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.FASSADE, i, portal.size(), 0, null, portal.get(i)[0], portal.get(i)[1], vornFassade));
        }

        // Türme an den Ecken
        float turmVorn = vornFassade - TURM_TIEFE;
        // Two towers at x = -88 and 88, 25 rows each from y 20 up to -76, at z = 77 - 28 = 49.
        int turmHoehe = 25;
        for (int seite = 0; seite < 2; seite++) {
            float turmX = ((seite == 0) ? -1 : 1) * WAND_HALB;
            for (int reihe = 0; reihe < turmHoehe; reihe++) {
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.TURM, reihe, turmHoehe, seite, null, turmX, PODEST_Y - reihe * SCHRITT, turmVorn));
            }
        }

        // Sterne
        for (int i = 0; i < STERNE_X.length; i++) {
            // Each star is a single lamp, so index is 0 of 1 and the star number goes into platz.
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.STERN, 0, 1, i, null, STERNE_X[i], STERN_Y, STERN_Z - 0.5f));
        }

        // Kassenhäuschen
        ring(nummiert, MusikexpressLichter.Gruppe.KASSE, null, KASSE_X, KASSE_Z, KASSE_HALB + 2, KASSE_HALB + 3, 1f, -1);
    }

    /**
     * Six ceiling rows of 23 lamps spaced 8 apart, covering x = -88 to 88 at y = -47.5.
     */
    private static void dach(List<Platz> nummiert) {
        // Deckenreihen, Blendenband, Pfeiler, Rosetten, Girlande
        int deckeReihe = 23;
        for (int reihe = 0; reihe < DECKE_Z.length; reihe++) {
            for (int ring = 0; ring < deckeReihe; ring++) {
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.DECKE, ring, deckeReihe, reihe, null,
                    -WAND_HALB + ring * 2 * SCHRITT, DACH_UNTEN + 0.5f,
                    DECKE_Z[reihe]));
            }
        }
        // Three rows of 48 lamps from x = -94 to 94, half a unit in front of the band at z = -70.
        int blendebreite = 48;
        for (int i = 0; i < BLENDE_REIHEN.length; i++) for (int j = 0; j < blendebreite; j++) {
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.DACH, j, blendebreite, i, null, -BLENDE_HALB + 2 + j * SCHRITT, BLENDE_REIHEN[i], BLENDE_Z - 0.5f));
        }
        // Pfeiler: zwei Lichterspalten je Seite
        int pfeilerHoehe = 17;
        // Four columns at x = -90.5, -85.5, 85.5 and 90.5, numbered 0 to 3 by seite * 2 + spalte,
        // each with 17 rows from y 20 up to -44.
        for (int seite = 0; seite < 2; seite++) for (int spalte = 0; spalte < 2; spalte++) {
            float pfeilerX = ((seite == 0) ? -PFEILER_X : PFEILER_X) + ((spalte == 0) ? -2.5f : 2.5f);
            for (int reihe = 0; reihe < pfeilerHoehe; reihe++) {
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.PFEILER, reihe, pfeilerHoehe, seite * 2 + spalte, null, pfeilerX, PODEST_Y - reihe * SCHRITT, -66.5f));
            }
        }
        // Rosetten: Lichterkreis um jede Rosette, die große bekommt mehr Lämpchen
        for (int rose = 0; rose < ROSETTEN_X.length; rose++) {
            // Lamps circle one unit outside the rosette; the middle rosette (radius 8) gets 16,
            // the others 12. Angle 0 is the top point, since y = ROSETTE_Y - radius there.
            float radius = ROSETTEN_R[rose] + 1;
            int fuellung = ROSETTEN_R[rose] > 6 ? 16 : 12;
            for (int fuell = 0; fuell < fuellung; fuell++) {
                double winkel = 2 * Math.PI * fuell / fuellung;
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.ROSETTE, fuell, fuellung, rose, null, ROSETTEN_X[rose] + radius * (float) Math.sin(winkel), ROSETTE_Y - radius * (float) Math.cos(winkel), ROSETTE_Z - 0.5f));
            }
        }
        // Girlande: zwischen je zwei Knoten durchhängend, ohne die Knoten selbst
        List<float[]> bahn = new ArrayList<>();
        // Each gap holds round(gap / 4) - 1 lamps, knots excluded: 4, 7, 7, 7, 7, 4, 36 in all.
        // The sine adds up to 6 units to y, so the chain sags lowest mid-gap. First gap: x = -80,
        // -76, -72, -68; the first lamp at y = -40 + 6 * sin(0.2 pi), about -36.5.
        for (int i = 0; i + 1 < GIRLANDE_X.length; i++) {
            float von = GIRLANDE_X[i];
            float nach = GIRLANDE_X[i + 1];
            int mitte = Math.round((nach - von) / SCHRITT) - 1;

            for (int m = 1; m <= mitte; m++) {
                float anteil = (float) m / (mitte + 1);
                float y = ROSETTE_Y - SCHRITT + GIRLANDE_DURCHHANG * (float) Math.sin(Math.PI * anteil);
                bahn.add(new float[]{von + anteil * (nach - von), y});
            }
        }
        for (int i = 0; i < bahn.size(); i++) {
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.GIRLANDE, i, bahn.size(), 0, null, bahn.get(i)[0], bahn.get(i)[1], -66.5f));
        }
    }

    private static void aufsatz(List<Platz> nummiert) {
        // All crest lamps sit half a unit in front of the crest plane at z = -69.
        float z = AUFSATZ_Z - 0.5f;
        float basisY = WAND_OBEN;

        // Fächer: Rand, Speichen und Nabe
        int randStab = 31;
        // The main fan collects 31 rim lamps, 6 spokes with 3 lamps each, 7 hub lamps and one
        // centre lamp, 57 in all, numbered in that order under platz 0.
        List<float[]> fluegel = new ArrayList<>();
        for (int i = 0; i < randStab; i++) {
            double winkel = Math.PI * i / (randStab - 1);
            // Rim radius lies 1.5 inside the scalloped edge, from 24.42 in the notches to 29.54 at
            // each leaf's middle; subtracting the sine from basisY places the semicircle above the
            // wall top.
            float sdf = faecherRand(winkel, FAECHER_R, FAECHER_BLAETTER, Math.PI) - 1.5f;
            fluegel.add(new float[]{sdf * (float) Math.cos(winkel), basisY - sdf * (float) Math.sin(winkel)});
        }
        for (int seg = 1; seg < FAECHER_BLAETTER; seg++) {
            double winkel = Math.PI * seg / FAECHER_BLAETTER;
            for (float sdf : new float[]{13f, 18f, 23f}) {
                fluegel.add(new float[]{sdf * (float) Math.cos(winkel), basisY - sdf * (float) Math.sin(winkel)});
            }
        }
        // Nabe
        for (int i = 0; i < FAECHER_BLAETTER; i++) {
            double winkel = Math.PI * (i + 0.5) / FAECHER_BLAETTER;
            fluegel.add(new float[]{9f * (float) Math.cos(winkel), basisY - 9f * (float) Math.sin(winkel)});
        }
        fluegel.add(new float[]{0, basisY - 3});
        for (int i = 0; i < fluegel.size(); i++) {
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.FAECHER, i, fluegel.size(), 0, null, fluegel.get(i)[0], fluegel.get(i)[1], z));
        }

        // Eckfächer: Viertelkreis nach außen, links und rechts
        for (int seite = 0; seite < 2; seite++) {
            // The left fan spans pi/2 to pi and the right 0 to pi/2, so both open away from the
            // centre; each has 17 rim lamps plus three spokes with two lamps each, 23 lamps under
            // platz 1 or 2, apart from the main fan's 0.
            float mx = seite == 0 ? -ECKE_X : ECKE_X;
            double von = seite == 0 ? Math.PI / 2 : 0;
            int eckeLicht = 17;
            List<float[]> turmchen = new ArrayList<>();
            for (int i = 0; i < eckeLicht; i++) {
                double winkel = Math.PI / 2 * i / (eckeLicht - 1);
                float sdf = faecherRand(winkel, ECKE_R, ECKE_BLAETTER, Math.PI / 2) - 1.5f;
                double richtung = von + winkel;
                turmchen.add(new float[]{mx + sdf * (float) Math.cos(richtung), basisY - sdf * (float) Math.sin(richtung)});
            }
            for (int seg = 1; seg < 4; seg++) {
                double richtung = von + (Math.PI / 2) * seg / 4;
                for (float sdf : new float[]{9f, 15f}) {
                    turmchen.add(new float[]{mx + sdf * (float) Math.cos(richtung), basisY - sdf * (float) Math.sin(richtung)});
                }
            }
            for (int i = 0; i < turmchen.size(); i++) {
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.FAECHER, i, turmchen.size(), 1 + seite, null, turmchen.get(i)[0], turmchen.get(i)[1], z));
            }
        }

        // Wimpelbögen
        for (int i = 0; i < BOGEN_X.length; i++) {
            // Legs are 6 wide each, so the point sits at BOGEN_X + 6 and the arc centre at y = -64
            // - 20 + 6 = -78.
            List<float[]> wimpel = new ArrayList<>();
            float schenkel = BOGEN_BREITE / 2;
            float spitzeX = BOGEN_X[i] + schenkel;
            float scheitelY = basisY - BOGEN_HOEHE + schenkel;

            // Left leg: y = -66, -70, -74; it stops above the arc centre so the arc's first lamp
            // is not doubled.
            for (float y = basisY - 2; y > scheitelY; y -= SCHRITT) {
                wimpel.add(new float[]{BOGEN_X[i] + 0.5f, y});
            }

            // Seven lamps on a half circle of radius 5.5 from the left leg over the top to the
            // right leg; its ends line up with the legs at BOGEN_X + 0.5 and BOGEN_X + 11.5.
            for (int seg = 0; seg <= 6; seg++) {
                double winkel = Math.PI - Math.PI * seg / 6;
                wimpel.add(new float[]{spitzeX + (schenkel - 0.5f) * (float) Math.cos(winkel), scheitelY - (schenkel - 0.5f) * (float) Math.sin(winkel)});
            }

            // Right leg runs back down from -74 to -66, starting one step below the arc end; each
            // arch thus has 3 + 7 + 3 = 13 lamps.
            for (float y = scheitelY + SCHRITT; y <= basisY - 2; y += SCHRITT) {
                wimpel.add(new float[]{BOGEN_X[i] + BOGEN_BREITE - 0.5f, y});
            }

            for (int j = 0; j < wimpel.size(); j++) {
                nummiert.add(new Platz(MusikexpressLichter.Gruppe.BOGEN, j, wimpel.size(), i, null, wimpel.get(j)[0], wimpel.get(j)[1], BOGEN_Z - 0.5f));
            }
        }

        // Schriftzug, Platz ist die Nummer des Buchstabens
        List<float[]> punkte = schriftPunkte();
        // Index counts dots across the whole text, while platz takes the letter number carried in
        // the third value.
        for (int i = 0; i < punkte.size(); i++) {
            float[] punkt = punkte.get(i);
            nummiert.add(new Platz(MusikexpressLichter.Gruppe.SCHRIFT, i, punkte.size(), (int) punkt[2], null, punkt[0], punkt[1], SCHILD_Z - 0.5f));
        }
    }

    /**
     * Despite the name, lays lamps on a square: four sides at distance aussenR from the centre,
     * each with round(2 * innenR / 4) lamps. Each side starts at -innenR and stops one step short
     * of +innenR, traversed in turn, so the pattern repeats under a quarter turn. For innenR 10
     * this gives 5 lamps per side, 20 in all.
     */
    private static void ring(List<Platz> nummiert, MusikexpressLichter.Gruppe gruppe, String eltern, float x, float z, float innenR, float aussenR, float y, int spur) {
        int stab = Math.round((2 * innenR) / SCHRITT);
        int gesamt = 4 * stab;
        int licht = 0;

        for (int seite = 0; seite < 4; seite++)
            for (int i = 0; i < stab; i++) {
                float v = -innenR + i * SCHRITT;
                float dx, dz;
                if (seite == 0) {
                    dx = v;
                    dz = -aussenR;
                } else if (seite == 1) {
                    dx = aussenR;
                    dz = v;
                } else if (seite == 2) {
                    dx = -v;
                    dz = aussenR;
                } else {
                    dx = -aussenR;
                    dz = -v;
                }

                // negativer Platz: jedes Lämpchen bekommt seinen eigenen
                nummiert.add(new Platz(gruppe, licht, gesamt, spur < 0 ? licht : spur, eltern, x + dx, y, z + dz));
                licht++;
            }
    }

    /**
     * Ein Lämpchen: Gruppe, Nummer und Anzahl in seiner Reihe, Platz der Reihe, optionales
     * Elternteil und Ort.
     */
    public record Platz(MusikexpressLichter.Gruppe gruppe, int index, int anzahl, int platz,
                        String eltern, float x, float y, float z) {
        /**
         * Built from the enum ordinal, so reordering the Gruppe constants changes every name.
         */
        public String name() {
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        /**
         * Colour depends only on group, index, count and row number, read from
         * MusikexpressLichter.farbe.
         */
        public RiesenradLichter.Farbe farbe() {
            return MusikexpressLichter.farbe(gruppe, index, anzahl, platz);
        }
    }
}
