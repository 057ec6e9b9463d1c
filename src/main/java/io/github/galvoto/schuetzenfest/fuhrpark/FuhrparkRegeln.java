package io.github.galvoto.schuetzenfest.fuhrpark;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

/**
 * Regeln für den Fuhrpark: welche Fahrzeuge kommen, wo sie stehen, wo sie absetzen
 * und wie sie an der Leine gezogen werden.
 */
public final class FuhrparkRegeln {
    /**
     * MAX_JE_ART + 1 is also used as the number of quarter turns (4) in vorwaerts and imFuhrpark,
     * so changing this cap also changes how rotations wrap.
     */
    public static final int MAX_JE_ART = 3;
    public static final int MAX_WOHNWAGEN = 3;

    /** Abstand der Stellplatzreihe hinter den Flächen. */
    public static final int ABSTAND = 3;
    /** Seitlicher Abstand zwischen zwei Stellplätzen. */
    public static final int SPUR = 4;
    /** Lücke vor dem ersten Fahrzeug, das zum Fest bleibt. */
    public static final int LUECKE_ECKE = 3;
    /** Maß des Fuhrparks quer. */
    public static final int QUER = 32;
    /** Maß des Fuhrparks längs. */
    public static final int LAENGS = 34;
    /** Querabstand zwischen den Wohnwagen im Fuhrpark. */
    static final int WOHNWAGEN_ABSTAND = 6;
    /** Längslage der Wohnwagenreihe im Fuhrpark. */
    static final int WOHNWAGEN_REIHE = 2;

    /** Wie weit der Boden höchstens über der Basis liegen darf. */
    public static final int MAX_UEBER_PLATZ = 3;
    /** Und wie weit höchstens darunter. */
    public static final int MAX_UNTER_PLATZ = 6;
    /** Suchradius um die Wunschspalte. */
    public static final int SUCHE = 8;
    /** Höhe für ungeladenes Land — nie eine echte Höhe. */
    public static final int UNGELADEN = Integer.MIN_VALUE;
    /** Wie weit ein Schub einen Stehenden verschiebt. */
    public static final int SCHUB = 2;

    /** Maße des Wagens: 2,6 breit, 3,2 hoch. */
    public static final double BREITE = 2.6;
    public static final double HOEHE = 3.2;
    /** Bis zu diesem Abstand zieht die Leine nicht. */
    public static final double LEINE_LOCKER = 3.0;
    /** Ab diesem Abstand reißt die Leine. */
    public static final double LEINE_REISST = LEINE_LOCKER + 11.0;
    /** Wie weit der Wagen je Zug höchstens vorrückt. */
    public static final double ZUG_TEMPO = 0.35;

    private FuhrparkRegeln() {
    }

    /** Ein Stellplatz: Nummer, Fahrzeugart, Lage und Drehung in Vierteln. */
    public record Stellplatz(int nummer, Fahrzeugart art, int x, int z, int drehung) {
    }

    /**
     * Wer kommt: der Zeltbau-Sattelzug, je Fahrgeschäft ein Tieflader und je Bude ein Lkw
     * (je höchstens drei), bei mehr Buden ein Kofferanhänger, dazu Wohnwagen für die Schausteller.
     */
    public static List<Fahrzeugart> aufstellung(boolean zelt, int fahrgeschaefte, int buden) {
        // Order matters: the list index becomes the place number, and parken uses that number to
        // tell which vehicles are present. Example: tent, 2 rides and 5 stalls give the tent
        // truck, 2 low-loaders, 3 trucks, a box trailer and 3 caravans, 10 in all.
        List<Fahrzeugart> l = new ArrayList<>();
        if (zelt) {
            l.add(Fahrzeugart.SATTELZUG_ZELTBAU);
        }
        for (int i = 0; i < Math.min(MAX_JE_ART, fahrgeschaefte); i++) {
            l.add(Fahrzeugart.TIEFLADER);
        }
        for (int i = 0; i < Math.min(MAX_JE_ART, buden); i++) {
            l.add(Fahrzeugart.SCHAUSTELLER_LKW);
        }
        if (buden > MAX_JE_ART) {
            l.add(Fahrzeugart.KOFFERANHAENGER);
        }
        int schausteller = fahrgeschaefte + buden;
        // Caravans are all or nothing: three as soon as any ride or stall exists.
        for (int i = 0; i < (schausteller > 0 ? MAX_WOHNWAGEN : 0); i++) {
            l.add(Fahrzeugart.WOHNWAGEN);
        }
        return List.copyOf(l);
    }

    /** Stellplätze in einer Reihe hinter den Flächen, von xVon aus nebeneinander. */
    public static List<Stellplatz> stellplaetze(List<Fahrzeugart> arten, int xVon, int zHinten) {
        List<Stellplatz> l = new ArrayList<>();
        // Example: with xVon 10 and two non-staying types followed by a staying one, x runs 12, 16
        // and then 20 + 3 = 23, all at z = zHinten + 3.
        int x = xVon + 2;
        boolean ecke = false;
        for (int i = 0; i < arten.size(); i++) {
            Fahrzeugart a = arten.get(i);
            // The gap is inserted only once, before the first staying type; later staying types
            // follow at normal spacing.
            if (a.bleibtZumFest() && !ecke) {
                // Lücke vor den Fahrzeugen, die zum Fest bleiben.
                x += LUECKE_ECKE;
                ecke = true;
            }
            l.add(new Stellplatz(i, a, x, zHinten + ABSTAND, 0));
            x += SPUR;
        }
        return List.copyOf(l);
    }

    /**
     * Stellplätze im abgesteckten Fuhrpark um (x, z): die Lkw in einer Reihe, die Wohnwagen
     * in einer zweiten Reihe, alle in der Drehung des Fuhrparks.
     */
    public static List<Stellplatz> imFuhrpark(List<Fahrzeugart> arten, int x, int z, int drehung) {
        // v is the forward step and r the step one quarter turn further, for the same drehung.
        int[] v = vorwaerts(drehung);
        int[] r = vorwaerts(drehung + 1);
        List<Stellplatz> l = new ArrayList<>();
        int lkw = 0;
        int wohnwagen = 0;
        for (int i = 0; i < arten.size(); i++) {
            Fahrzeugart a = arten.get(i);
            int quer;
            int laengs;
            if (a.bleibtZumFest()) {
                // Staying vehicles form a row 2 ahead of the centre at across offsets -12, -6, 0,
                // ...; this row has no cap of its own.
                quer = -12 + (wohnwagen++) * WOHNWAGEN_ABSTAND;
                laengs = WOHNWAGEN_REIHE;
            } else {
                // Other vehicles sit 17 behind the centre at across offsets -14, -10, ..., 14, so
                // eight places. Later ones are dropped, but their index is still used up, so place
                // numbers keep gaps.
                quer = -14 + (lkw++) * SPUR;
                laengs = -17;
                if (quer > 14) {
                    continue;   // mehr passt nicht in die Reihe
                }
            }
            // The stored drehung is reduced to the range 0 to 3.
            l.add(new Stellplatz(i, a, x + r[0] * quer + v[0] * laengs, z + r[1] * quer + v[1] * laengs,
                    Math.floorMod(drehung, MAX_JE_ART + 1)));
        }
        return List.copyOf(l);
    }

    /**
     * Sucht um (x, z) ringweise bis {@link #SUCHE} die nächste Spalte, deren Höhe höchstens
     * {@link #MAX_UEBER_PLATZ} über und {@link #MAX_UNTER_PLATZ} unter `basis` liegt.
     * `boden` liefert die Höhe der Spalte — {@link #UNGELADEN} für ungeladenes Land.
     * null, wenn keine passt.
     */
    public static int[] parkspalte(int x, int z, int basis, IntBinaryOperator boden) {
        // Rings are square (Chebyshev distance). The first ring with any fitting column wins, even
        // over a column in the next ring that is nearer in a straight line: a ring-3 corner
        // (distance² 18) beats a ring-4 edge (16). Within a ring a tie goes to the first column
        // scanned, lowest dx and then dz.
        for (int r = 0; r <= SUCHE; r++) {
            int[] beste = null;
            int besteAbstand = Integer.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;   // nur der Rand — r=0 ist der Wunsch
                    }
                    int h = boden.applyAsInt(x + dx, z + dz);
                    // Ungeladen ist kein Boden; im selben Ring gewinnt die nächste Spalte.
                    int abstand = dx * dx + dz * dz;
                    // Example with basis 64: heights 58 to 67 are accepted.
                    if (h != UNGELADEN && h - basis <= MAX_UEBER_PLATZ && basis - h <= MAX_UNTER_PLATZ
                            && abstand < besteAbstand) {
                        beste = new int[]{x + dx, z + dz};
                        besteAbstand = abstand;
                    }
                }
            }
            if (beste != null) {
                return beste;
            }
        }
        return null;
    }

    /**
     * Quarter turns map to a unit step: 0 gives +z, 1 gives +x, 2 gives -z and 3 gives -x.
     * Negative values wrap, so -1 acts as 3.
     */
    static int[] vorwaerts(int drehung) {
        return switch (Math.floorMod(drehung, MAX_JE_ART + 1)) {
            case 1 -> new int[]{1, 0};
            case 2 -> new int[]{0, -1};
            case 3 -> new int[]{-1, 0};
            default -> new int[]{0, 1};
        };
    }

    /**
     * Ob ein Fahrzeug auf dem Platz stehen soll: ohne Baustelle nie; was zum Fest bleibt,
     * bis Abbau und Fertigstellung zusammenkommen; alles andere, bis die Baustelle fertig ist.
     */
    public static boolean bleibt(Fahrzeugart art, boolean baustelleDa, boolean abbau, boolean fertig) {
        if (!baustelleDa) {
            return false;
        }
        // Staying types leave only when abbau and fertig are both true; all other types leave as
        // soon as fertig is true.
        return art.bleibtZumFest() ? !abbau || !fertig : !fertig;
    }

    /**
     * Wie hoch der Wagen absetzt: auf dem Boden, wenn der tiefer liegt oder genau einen Block
     * höher; sonst auf dem Parkplatz. Ungeladener Boden zählt als Parkplatz.
     */
    public static int absetzen(int park, int boden) {
        // Example with park 64: ground 60 gives 60, ground 65 gives 65 (a one-block step), and
        // ground 64 or 66 and higher give 64.
        if (boden == UNGELADEN) {
            return park;
        }
        if (boden >= park && boden - park != 1) {
            return park;
        }
        return boden;
    }

    /** Die Richtung, in die ein Schub ihn verschiebt: die Weltachse, die yRot am nächsten liegt. */
    public static int[] schubRichtung(float yRot) {
        // yRot is rounded to the nearest quarter: 44° gives +z, 46° gives -x, and -90° wraps to 3
        // and gives +x. These steps follow the facing (-sin, cos) of yRot.
        return switch (Math.floorMod(Math.round(yRot / 90f), 4)) {
            case 1 -> new int[]{-1, 0};
            case 2 -> new int[]{0, -1};
            case 3 -> new int[]{1, 0};
            default -> new int[]{0, 1};
        };
    }

    /**
     * Die achsparallele Hülle des Wagens, von (x, z) aus `laenge` in Heckrichtung und
     * {@link #BREITE} breit. Liefert (minX, minZ, maxX, maxZ) in Weltkoordinaten.
     */
    public static double[] grundflaeche(double x, double z, float heck, double laenge) {
        // The rear direction is (-sin, cos) of the angle, the same convention as an entity's yRot;
        // q is half the width across it.
        double r = Math.toRadians(heck);
        double hx = -Math.sin(r);
        double hz = Math.cos(r);
        double qx = -hz * BREITE / 2.0;
        double qz = hx * BREITE / 2.0;
        double ex = x + hx * laenge;
        double ez = z + hz * laenge;
        double[] xs = {x + qx, x - qx, ex + qx, ex - qx};
        double[] zs = {z + qz, z - qz, ez + qz, ez - qz};
        // Only the corners' extremes are kept, so at diagonal angles the box is larger than the
        // vehicle. Example: x 0, z 0, heck 0 and laenge 8 give (-1.3, 0, 1.3, 8).
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minZ = Math.min(minZ, zs[i]);
            maxZ = Math.max(maxZ, zs[i]);
        }
        return new double[]{minX, minZ, maxX, maxZ};
    }

    /**
     * Zieht den Wagen an der Leine auf (px, pz) zu, höchstens {@link #ZUG_TEMPO} weit.
     * Innerhalb von {@link #LEINE_LOCKER} null. Liefert `{x, z, heck}`.
     */
    public static double[] ziehen(double fx, double fz, float heck, double laenge, double px, double pz) {
        double dx = px - fx;
        double dz = pz - fz;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d <= LEINE_LOCKER) {
            return null;
        }
        // Höchstens ZUG_TEMPO und nie näher als die lockere Leine.
        double s = Math.min(ZUG_TEMPO, d - LEINE_LOCKER);
        double nx = fx + dx / d * s;
        double nz = fz + dz / d * s;
        // Das Heck schleppt nach: die neue Richtung zeigt auf den alten Heckpunkt.
        double r = Math.toRadians(heck);
        double ax = fx - Math.sin(r) * laenge - nx;
        double az = fz + Math.cos(r) * laenge - nz;
        // If the new front lands on the old rear point, the direction is undefined and the old
        // heading is kept. atan2(-ax, az) is the inverse of the (-sin, cos) convention.
        double neu = ax * ax + az * az < 1e-8 ? heck : Math.toDegrees(Math.atan2(-ax, az));
        return new double[]{nx, nz, neu};
    }
}
