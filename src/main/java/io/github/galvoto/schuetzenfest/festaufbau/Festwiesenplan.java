/*
 * Models a festival-ground layout as an immutable list of placements, each pairing a stand type
 * with an anchor block and a quarter-turn rotation. Footprints come either from a stand's
 * blueprint dimensions, anchored at its middle-X and front edge, or from the fixed sizes in the
 * enum, centred on the anchor, and are then rotated into world coordinates. Validation combines
 * those footprints with the shared bounds, with the other placements and with the hall test in
 * Grundriss. The nested Speicher holder caches blueprint dimensions and the Festzelt's extra areas
 * in static maps shared by every plan instance. Plans travel through a Codec and through a
 * hand-written buffer format whose read order must mirror the write order.
 */
package io.github.galvoto.schuetzenfest.festaufbau;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.FestzeltPlan;
import io.github.galvoto.schuetzenfest.festplatz.ToilettenwagenPlan;
import io.github.galvoto.schuetzenfest.festplatz.WagenPlan;
import io.github.galvoto.schuetzenfest.kirmes.CocktailbarPlan;
import io.github.galvoto.schuetzenfest.kirmes.EntenangelnPlan;
import io.github.galvoto.schuetzenfest.kirmes.FischPlan;
import io.github.galvoto.schuetzenfest.kirmes.GreifarmPlan;
import io.github.galvoto.schuetzenfest.kirmes.LikoerPlan;
import io.github.galvoto.schuetzenfest.kirmes.LosbudePlan;
import io.github.galvoto.schuetzenfest.kirmes.LukasPlan;
import io.github.galvoto.schuetzenfest.kirmes.SuesswarenPlan;
import io.github.galvoto.schuetzenfest.sanitaet.SanitaetsPlan;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.StringRepresentable;

public record Festwiesenplan(List<Festwiesenplan.Stellplatz> plaetze) {

    public static final int ERWEITERUNG = 22;

    public static final int ERWEITERUNG_LINKS = 110;

    /** Gesamter Festwiesenbereich. */
    public static final int X_VON = -123;
    /**
     * Bounds are inclusive at both ends, which is why breite() and tiefe() add one: 65 - (-123) +
     * 1 = 189 blocks wide and 128 - (-1) + 1 = 130 deep.
     */
    public static final int X_BIS = 65;
    public static final int Z_VON = -1;
    public static final int Z_BIS = 128;

    /** Die bespielbare Wiese insgesamt. */
    public static final Rechteck BEREICH =
            new Rechteck(X_VON, X_BIS, Z_VON, Z_BIS);

    /**
     * A missing "plaetze" field decodes to an empty list, so a decoded plan can lack mandatory
     * stands until vollstaendig() is applied.
     */
    public static final Codec<Festwiesenplan> CODEC = RecordCodecBuilder.create(i -> i.group(
            Stellplatz.CODEC.listOf().optionalFieldOf("plaetze", List.of())
                    .forGetter(Festwiesenplan::plaetze)
    ).apply(i, Festwiesenplan::new));

    /**
     * Declaration order is load-bearing: pflicht() treats FESTZELT and every constant after it as
     * mandatory, naechster() cycles in this order, and the buffer format writes the ordinal, so
     * inserting or reordering constants changes both the mandatory set and the network encoding.
     */
    public enum Stand implements StringRepresentable {
        SCHIESSBUDE(true, 0, 0, 8),   // verankert: Plan bestimmt die Flaeche selbst
        TOILETTENWAGEN(true, 0, 0, 8),     // verankert: Plan bestimmt die Flaeche selbst
        AUTOSCOOTER(true, 0, 0, 12),   // verankert: Plan bestimmt die Flaeche selbst
        RIESENRAD(false, 7, 26, 36),
        KARUSSELL(false, 12, 12, 15),
        MUSIKEXPRESS(false, 24, 24, 20),
        BREAK_DANCE(false, 24, 24, 20),
        FREEFALL(false, 9, 9, 55),
        KINDERKARUSSELL(false, 7, 7, 8),
        KETTENKARUSSELL(false, 13, 13, 14),
        POLYP(false, 24, 24, 14),
        ADLERSCHWINGE(false, 11, 48, 34),
        WOLKENWISCHER(false, 21, 11, 18),
        LOSBUDE(true, 0, 0, 8), // verankert: Plan bestimmt die Flaeche selbst
        LUKAS(true, 0, 0, 9),
        COCKTAILBAR(true, 0, 0, 8),
        SUESSWAREN(true, 0, 0, 8),
        GREIFARM(true, 0, 0, 7),
        LIKOERSTAND(true, 0, 0, 8),
        FISCHBUDE(true, 0, 0, 8),
        SANITAETSZELT(true, 0, 0, 8),
        ENTENANGELN(true, 0, 0, 7),
        HEXENTANZ(false, 24, 24, 18),
        STERNENFLIEGER(false, 24, 26, 67),
        FUHRPARK(false, 32, 34, 6),
        FESTZELT(true, 0, 0, 0),    // an Position/Drehung verankert
        BIERWAGEN(true, 0, 0, 0),
        SCHIESSSTAND(true, 0, 0, 0),
        IMBISSWAGEN(true, 0, 0, 0);

        /**
         * Encodes each constant by its lower-case name from getSerializedName().
         */
        public static final Codec<Stand> CODEC =
                StringRepresentable.fromEnum(Stand::values);

        /**
         * Each constant flagged true here has a case in bauplan(), and each one flagged false
         * falls through to null there. For stands with a blueprint, flaeche() takes the size from
         * the blueprint, so their quer and laengs values of 0 are never read.
         */
        private final boolean bauwerk;
        /** Belegte Quer- und Laengstiefe (Staende ohne Bauplan, mittig um den Anker). */
        private final int quer;
        private final int laengs;
        /** Freizuhaltende Hoehe ueber dem Stand. */
        private final int freiHoehe;

        Stand(boolean bauwerk, int quer, int laengs, int freiHoehe) {
            this.bauwerk = bauwerk;
            this.quer = quer;
            this.laengs = laengs;
            this.freiHoehe = freiHoehe;
        }

        public boolean bauwerk() {
            return bauwerk;
        }

        /** Freie Hoehe, mindestens Bauplanhoehe + 2. */
        public int freiHoehe() {
            // Reads the cached blueprint dimensions, where index 3 is the height. The Festzelt's
            // own value of 0 therefore becomes the blueprint height plus 2.
            int[] m = masse(this);
            return m != null ? Math.max(freiHoehe, m[3] + 2) : freiHoehe;
        }

        /** Pflicht-Staende, die in jedem gueltigen Plan vorhanden sein muessen. */
        public boolean pflicht() {
            // Yields exactly five mandatory stands: FESTZELT, BIERWAGEN, SCHIESSSTAND and
            // IMBISSWAGEN by position, plus TOILETTENWAGEN by identity, matching the five entries
            // in PFLICHT.
            return ordinal() >= FESTZELT.ordinal() || this == TOILETTENWAGEN;
        }

        /** Pflicht-Staende und der Fuhrpark sind kostenlos. */
        public boolean kostenlos() {
            return pflicht() || this == FUHRPARK;
        }

        /** Alles ausser Bauwerken und dem Fuhrpark. */
        public boolean fahrgeschaeft() {
            return !bauwerk && this != FUHRPARK;
        }

        /** Name des Bauplans; der Imbisswagen heisst "imbiss". */
        public String bauwerkName() {
            return this == IMBISSWAGEN ? "imbiss" : getSerializedName();
        }

        /** Bauplan des Stands, null fuer Staende ohne eigenen Plan. */
        public Bauplan bauplan() {
            // Footprint code reaches this only through masse(), which caches the dimensions, so
            // the factory is called at most once per stand for sizing.
            return switch (this) {
                case SCHIESSBUDE -> SchiessbudePlan.schiessbude();
                case TOILETTENWAGEN -> ToilettenwagenPlan.toilettenwagen();
                case AUTOSCOOTER -> AutoscooterPlan.halle();
                case LOSBUDE -> LosbudePlan.losbude();
                case LUKAS -> LukasPlan.lukas();
                case COCKTAILBAR -> CocktailbarPlan.cocktailbar();
                case SUESSWAREN -> SuesswarenPlan.suesswaren();
                case GREIFARM -> GreifarmPlan.stand();
                case LIKOERSTAND -> LikoerPlan.likoerstand();
                case FISCHBUDE -> FischPlan.fischbude();
                case SANITAETSZELT -> SanitaetsPlan.zelt();
                case ENTENANGELN -> EntenangelnPlan.stand();
                case FESTZELT -> FestzeltPlan.festzelt();
                case BIERWAGEN -> FestzeltPlan.bierwagen();
                case SCHIESSSTAND -> SchiessstandPlan.schiessstand();
                case IMBISSWAGEN -> WagenPlan.imbisswagen();
                default -> null;
            };
        }

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lower-casing independent of the JVM's default locale, so codec
            // names and language keys stay stable.
            return name().toLowerCase(Locale.ROOT);
        }

        /** Sprachdatei-Schluessel fuer die Anzeigenamen. */
        public String sprachSchluessel() {
            return "festaufbau.schuetzenfest.stand." + getSerializedName();
        }

        public Stand naechster() {
            Stand[] alle = values();
            // The modulo wraps the last constant, IMBISSWAGEN, back to SCHIESSBUDE.
            return alle[(ordinal() + 1) % alle.length];
        }
    }

    /** Ein Stellplatz: Anker (x, z) und Drehung (0-3). */
    public record Stellplatz(Stand stand, int x, int z, int drehung) {
        /**
         * A missing "drehung" field decodes as rotation 0.
         */
        public static final Codec<Stellplatz> CODEC = RecordCodecBuilder.create(i -> i.group(
                Stand.CODEC.fieldOf("stand").forGetter(Stellplatz::stand),
                Codec.INT.fieldOf("x").forGetter(Stellplatz::x),
                Codec.INT.fieldOf("z").forGetter(Stellplatz::z),
                Codec.INT.optionalFieldOf("drehung", 0).forGetter(Stellplatz::drehung)
        ).apply(i, Stellplatz::new));

        public Stellplatz {
            // Normalises any integer to 0..3, for example -1 to 3 and 5 to 1. Equal placements
            // therefore compare equal, which the Festzelt area cache relies on because it is keyed
            // by the record.
            drehung = Math.floorMod(drehung, 4);
        }

        /** Belegte Bodenflaeche. */
        public Rechteck flaeche() {
            return Festwiesenplan.flaeche(stand, x, z, drehung);
        }
    }

    /** Belegte Bodenflaeche eines Stands an Anker und Drehung. */
    public static Rechteck flaeche(Stand stand, int x, int z, int drehung) {
        // Builds the local footprint as an offset and size across and along the stand, then
        // rotates its two opposite corners and takes the bounding box.
        int[] m;
        if (stand == Stand.FESTZELT) {
            // Festzelt-Masse haengen von Position und Drehung ab.
            Bauplan zelt = FestzeltPlan.festzelt(Grundriss.zeltMasse(x, z, drehung));
            // Uses the same layout as masse(): width, depth, middle-X, height.
            m = new int[]{zelt.breite(), zelt.tiefe(), zelt.mitteX(), zelt.hoehe()};
        } else {
            m = masse(stand);
        }
        final int quer;
        final int laengs;
        final int querVon;
        final int laengsVon;
        // A blueprint stand sits with its middle-X column on the anchor and extends forward from
        // it, so the anchor is its front edge.
        if (m != null) {
            quer = m[0];
            laengs = m[1];
            querVon = -m[2]; // Mitte-X des Bauplans liegt am Anker
            laengsVon = 0; // laengs ab dem Anker
        } else {
            quer = stand.quer;
            laengs = stand.laengs;
            querVon = -quer / 2;
            laengsVon = -laengs / 2;
        }
        // Ecken mit der Drehung in Weltkoordinaten umrechnen.
        int[] v = vorwaerts(drehung);
        int[] r = rechts(drehung);
        // Holds the local minimum and maximum corners. The nested loops rotate all four
        // combinations of an across value with an along value. Example: RIESENRAD at (0,0) with
        // rotation 0 covers x -3..3 and z -13..12; with rotation 1, forward is +x and right is -z,
        // so it covers x -13..12 and z -3..3.
        int[][] e = {{querVon, laengsVon}, {querVon + quer - 1, laengsVon + laengs - 1}};
        // The sentinels are replaced on the first of the four corner iterations.
        int x1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE;
        int z1 = Integer.MAX_VALUE;
        int z2 = Integer.MIN_VALUE;
        for (int[] ex : e) {
            for (int[] ez : e) {
                int wx = x + r[0] * ex[0] + v[0] * ez[1];
                int wz = z + r[1] * ex[0] + v[1] * ez[1];
                x1 = Math.min(x1, wx);
                x2 = Math.max(x2, wx);
                z1 = Math.min(z1, wz);
                z2 = Math.max(z2, wz);
            }
        }
        return new Rechteck(x1, x2, z1, z2);
    }

    /** "Aus der Mitte": platziert anhand der gedrehten Flaeche so, dass ihre Mitte bei x, z liegt. */
    public static Stellplatz mitMitte(Stand stand, int x, int z, int drehung) {
        // Computes the footprint at the origin, takes its midpoint rounded down, and shifts the
        // anchor by that amount. WOLKENWISCHER with rotation 0 spans x -10..10 and z -5..5 at the
        // origin, so mitMitte(-83, 7) keeps the anchor at (-83, 7). A 12-wide KARUSSELL spans
        // -6..5, whose midpoint floorDiv(-1, 2) = -1 moves the anchor one block up.
        Rechteck f = flaeche(stand, 0, 0, drehung);
        int mx = Math.floorDiv(f.xVon() + f.xBis(), 2);
        int mz = Math.floorDiv(f.zVon() + f.zBis(), 2);
        return new Stellplatz(stand, x - mx, z - mz, drehung);
    }

    /**
     * Belegte Boden-Flaechen eines Stellplatzes: beim Festzelt zusaetzlich die Maien-Flaechen,
     * sonst nur die Grundflaeche. Fuer das Festzelt zwischengespeichert.
     */
    static List<Rechteck> flaechen(Stellplatz p) {
        // Only the Festzelt has additional areas. Every other stand returns its single footprint
        // uncached.
        if (p.stand() != Stand.FESTZELT) return List.of(p.flaeche());
        // The whole cache is dropped once it exceeds 256 entries, and entries are rebuilt on
        // demand.
        if (Speicher.MAIEN.size() > 256) Speicher.MAIEN.clear(); // Speicher begrenzen
        // The maypole areas come first and the tent's own footprint last. List.copyOf makes the
        // cached list immutable, so callers share it without copying.
        return Speicher.MAIEN.computeIfAbsent(p, z -> {
            List<Rechteck> l = new ArrayList<>(Grundriss.maienFlaechen(z));
            l.add(z.flaeche());
            return List.copyOf(l);
        });
    }

    /** Breite, Tiefe, Mitte-X und Hoehe des Bauplans, null ohne Bauplan. */
    static int[] masse(Stand stand) {
        // Every caller receives the same cached array, so callers must only read it, as flaeche()
        // and freiHoehe() do.
        int[] m = Speicher.MASSE.computeIfAbsent(stand, st -> {
            Bauplan plan = st.bauplan();
            // A ConcurrentHashMap cannot store null, so a missing blueprint is cached as this
            // sentinel instead of being recomputed on every call.
            return plan == null ? Speicher.OHNE_PLAN
                    : new int[]{plan.breite(), plan.tiefe(), plan.mitteX(), plan.hoehe()};
        });
        // The identity comparison with the sentinel turns it back into null for callers.
        return m == Speicher.OHNE_PLAN ? null : m;
    }

    /** Vorwaerts-Vektor je Drehung: 0=+z, 1=+x, 2=-z, 3=-x. */
    static int[] vorwaerts(int drehung) {
        // Rotation counts quarter turns clockwise seen from above: +z, +x, -z, -x. A fresh array
        // is returned on every call.
        return switch (Math.floorMod(drehung, 4)) {
            case 1 -> new int[]{1, 0};
            case 2 -> new int[]{0, -1};
            case 3 -> new int[]{-1, 0};
            default -> new int[]{0, 1};
        };
    }

    /**
     * Right is the forward vector one quarter turn further, for example +x when facing +z.
     */
    static int[] rechts(int drehung) {
        return vorwaerts(drehung + 1);
    }

    /**
     * Bounds are inclusive block coordinates on both axes.
     */
    public record Rechteck(int xVon, int xBis, int zVon, int zBis) {
        public boolean ueberlappt(Rechteck o) {
            // Because bounds are inclusive, two rectangles that share a single row overlap: xBis 5
            // against xVon 5 counts as an overlap.
            return xVon <= o.xBis && o.xVon <= xBis && zVon <= o.zBis && o.zVon <= zBis;
        }

        public boolean enthaelt(int x, int z) {
            return x >= xVon && x <= xBis && z >= zVon && z <= zBis;
        }

        /**
         * Edges may coincide, so a rectangle equal to o is inside it.
         */
        public boolean innerhalb(Rechteck o) {
            return xVon >= o.xVon && xBis <= o.xBis && zVon >= o.zVon && zBis <= o.zBis;
        }

        /** Um rand Bloecke in jede Richtung vergroessert. */
        public Rechteck um(int rand) {
            return new Rechteck(xVon - rand, xBis + rand, zVon - rand, zBis + rand);
        }

        static Rechteck von(Grundriss.Flaeche f) {
            return new Rechteck(f.xVon(), f.xBis(), f.zVon(), f.zBis());
        }
    }

    /** Standard-Plaetze der Pflicht-Staende. */
    public static final List<Stellplatz> PFLICHT = List.of(
            new Stellplatz(Stand.FESTZELT, 10, 0, 0),
            new Stellplatz(Stand.BIERWAGEN, 25, 24, 1),
            new Stellplatz(Stand.SCHIESSSTAND, 25, 1, 0),
            new Stellplatz(Stand.IMBISSWAGEN, 26, 37, 2),
            new Stellplatz(Stand.TOILETTENWAGEN, 35, 20, 1)
    );

    /**
     * Holds only the mandatory stands at their default places, so leer() is true for it.
     */
    public static final Festwiesenplan LEER = new Festwiesenplan(PFLICHT);

    /**
     * Java initialises static fields in textual order, so PFLICHT and LEER must stay above this
     * line. mitAllen moves the repeated TOILETTENWAGEN entry to the end of the list at the same
     * place.
     */
    public static final Festwiesenplan KLASSISCH = LEER.mitAllen(List.of(
            new Stellplatz(Stand.SCHIESSBUDE, -7, 1, 0),
            new Stellplatz(Stand.TOILETTENWAGEN, 35, 20, 1),
            new Stellplatz(Stand.RIESENRAD, -7, 21, 0),
            new Stellplatz(Stand.KARUSSELL, -7, 41, 0)));

    public static final int WEG_BREITE = 5;
    public static final int HALLE_ABSTAND = 8;

    /** Vorgabe mit allen Staenden auf der Festwiese. */
    public static final Festwiesenplan STANDARD = LEER.mitAllen(List.of(
            new Stellplatz(Stand.FESTZELT, -12, 15, 1),
            new Stellplatz(Stand.IMBISSWAGEN, -7, 32, 0),
            new Stellplatz(Stand.COCKTAILBAR, 36, 32, 0),
            new Stellplatz(Stand.BIERWAGEN, 12, 32, 0),
            new Stellplatz(Stand.TOILETTENWAGEN, -24, 12, 2),
            new Stellplatz(Stand.SUESSWAREN, -19, 22, 3),
            new Stellplatz(Stand.LIKOERSTAND, -19, 30, 3),
            new Stellplatz(Stand.FISCHBUDE, -19, 38, 3),
            new Stellplatz(Stand.LUKAS, -31, 12, 2),
            new Stellplatz(Stand.LOSBUDE, -37, 12, 2),
            new Stellplatz(Stand.SCHIESSBUDE, -46, 12, 2),
            new Stellplatz(Stand.KETTENKARUSSELL, -57, 6, 0),
            new Stellplatz(Stand.FREEFALL, -68, 8, 0),
            mitMitte(Stand.WOLKENWISCHER, -83, 7, 0),
            new Stellplatz(Stand.GREIFARM, -87, 18, 0),
            new Stellplatz(Stand.ENTENANGELN, -77, 42, 2),
            new Stellplatz(Stand.SCHIESSSTAND, 39, 43, 0),
            new Stellplatz(Stand.SANITAETSZELT, 37, 66, 1),
            new Stellplatz(Stand.AUTOSCOOTER, -34, 18, 0),
            new Stellplatz(Stand.BREAK_DANCE, -55, 31, 0),
            new Stellplatz(Stand.ADLERSCHWINGE, -88, 46, 0),
            new Stellplatz(Stand.HEXENTANZ, -110, 34, 0),
            new Stellplatz(Stand.RIESENRAD, -19, 61, 0),
            new Stellplatz(Stand.MUSIKEXPRESS, -35, 60, 0),
            new Stellplatz(Stand.POLYP, -60, 60, 0),
            new Stellplatz(Stand.KARUSSELL, -74, 24, 0),
            new Stellplatz(Stand.KINDERKARUSSELL, -78, 51, 0),
            new Stellplatz(Stand.FUHRPARK, -40, 98, 0)
    ));

    /** Standard-Plan, reduziert auf die Pflicht-Staende. */
    public static final Festwiesenplan NOTFALL = new Festwiesenplan(
            STANDARD.plaetze().stream()
                    .filter(p -> p.stand().pflicht())
                    .toList());

    /** Gesamtmasse des Festwiesenbereichs. */
    public static int breite() {
        // The result is 189 with the current bounds.
        return X_BIS - X_VON + 1;
    }

    /**
     * The result is 130 with the current bounds.
     */
    public static int tiefe() {
        return Z_BIS - Z_VON + 1;
    }

    /**
     * List.copyOf makes the list immutable and throws on a null list or null elements. Duplicate
     * stands are not rejected here; gueltig() detects them.
     */
    public Festwiesenplan {
        plaetze = List.copyOf(plaetze);
    }

    /** Enthaelt der Plan nur Pflicht-Staende? */
    public boolean leer() {
        // Also true for an empty list.
        return plaetze.stream().allMatch(p -> p.stand().pflicht());
    }

    /** Fehlende Pflicht-Staende an ihren Standard-Plaetzen ergaenzen. */
    public Festwiesenplan vollstaendig() {
        // Checks presence on this plan and appends only the missing defaults. When nothing is
        // missing, the same instance is returned.
        List<Stellplatz> l = new ArrayList<>(plaetze);
        for (Stellplatz p : PFLICHT) {
            if (platz(p.stand()).isEmpty()) l.add(p);
        }
        return l.size() == plaetze.size() ? this : new Festwiesenplan(l);
    }

    public Optional<Stellplatz> platz(Stand stand) {
        // Returns the first match if duplicates exist.
        return plaetze.stream().filter(p -> p.stand() == stand).findFirst();
    }

    /** Ersetzt den Eintrag desselben Typs (je Typ nur ein Eintrag). */
    public Festwiesenplan mit(Stellplatz neu) {
        // Drops every entry of the new entry's stand and appends the new one at the end, so list
        // order reflects the last change.
        List<Stellplatz> l = new ArrayList<>();
        for (Stellplatz p : plaetze) {
            if (p.stand() != neu.stand()) l.add(p);
        }
        l.add(neu);
        return new Festwiesenplan(l);
    }

    /**
     * Applies mit() in sequence, so a later entry for a stand overrides an earlier one.
     */
    Festwiesenplan mitAllen(List<Stellplatz> neu) {
        Festwiesenplan p = this;
        for (Stellplatz s : neu) {
            p = p.mit(s);
        }
        return p;
    }

    public Festwiesenplan ohne(Stand stand) {
        return new Festwiesenplan(
                plaetze.stream().filter(p -> p.stand() != stand).toList());
    }

    public enum Fehler {
        OK,
        AUSSERHALB,
        /** Ueberlappt einen anderen Stand. */
        UEBERLAPPT,
        /** Ragt in eine Halle. */
        HALLE
    }

    /** Prueft Grenzen, Ueberlappung mit anderen Staenden und Hallen. */
    public Fehler fehler(Stellplatz p) {
        // Checks run in a fixed order and the first failure wins: bounds, then other stands, then
        // halls. A placement that both leaves the area and overlaps reports AUSSERHALB.
        List<Rechteck> f = flaechen(p);
        for (Rechteck r : f) {
            if (!r.innerhalb(BEREICH)) return Fehler.AUSSERHALB;
        }
        for (Stellplatz o : plaetze) {
            // Skipping entries of the same stand lets a candidate replacing an existing stand be
            // tested without colliding with that stand's old position.
            if (o == p || o.stand() == p.stand()) continue;
            for (Rechteck of : flaechen(o)) {
                for (Rechteck mine : f) {
                    if (mine.ueberlappt(of)) return Fehler.UEBERLAPPT;
                }
            }
        }
        for (Rechteck mine : f) {
            if (Grundriss.aufHalle(mine)) return Fehler.HALLE;
        }
        return Fehler.OK;
    }

    /**
     * Entfernt alle Staende, die auf einer Halle liegen; leer, wenn davon ein Pflicht-Stand
     * betroffen ist.
     */
    public Optional<Festwiesenplan> ohneHalle() {
        // Non-mandatory stands touching a hall are dropped. One mandatory stand on a hall makes
        // the result empty, because no valid plan could remain.
        List<Stellplatz> l = new ArrayList<>();
        for (Stellplatz p : plaetze) {
            if (flaechen(p).stream().anyMatch(Grundriss::aufHalle)) {
                if (p.stand().pflicht()) return Optional.empty();
                continue;
            }
            l.add(p);
        }
        return Optional.of(l.size() == plaetze.size() ? this : new Festwiesenplan(l));
    }

    /** Jeder Stand hoechstens einmal, fehlerfrei gesetzt, und alle Pflicht-Staende vorhanden. */
    public boolean gueltig() {
        Set<Stand> gesehen = EnumSet.noneOf(Stand.class);
        for (Stellplatz p : plaetze) {
            // A failed add means the stand is already present, which counts as invalid just like a
            // placement error. Each fehler() call scans every placement, so validation is
            // quadratic in list size.
            if (!gesehen.add(p.stand()) || fehler(p) != Fehler.OK) return false;
        }
        // Pflicht-Staende duerfen nie fehlen.
        for (Stellplatz p : PFLICHT) {
            if (!gesehen.contains(p.stand())) return false;
        }
        return true;
    }

    public void schreiben(FriendlyByteBuf buf) {
        // Writes the count, then the stand's ordinal, x, z and rotation for each entry. lesen()
        // must read in exactly this order.
        buf.writeVarInt(plaetze.size());
        for (Stellplatz p : plaetze) {
            buf.writeEnum(p.stand());
            buf.writeVarInt(p.x());
            buf.writeVarInt(p.z());
            buf.writeVarInt(p.drehung());
        }
    }

    public static Festwiesenplan lesen(FriendlyByteBuf buf) {
        // Anzahl begrenzen, je Typ ist nur ein Eintrag sinnvoll.
        int n = Math.min(buf.readVarInt(), Stand.values().length + 1);
        List<Stellplatz> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so x, z and rotation are read in the order
            // schreiben() wrote them. The constructor normalises the rotation again.
            l.add(new Stellplatz(buf.readEnum(Stand.class),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
        }
        return new Festwiesenplan(l);
    }

    /** Zwischenspeicher fuer Festzelt-Flaechen und Bauplan-Masse. */
    private static final class Speicher {
        /**
         * Keyed by whole placements, so each Festzelt position and rotation gets its own entry.
         */
        static final Map<Stellplatz, List<Rechteck>> MAIEN =
                new ConcurrentHashMap<>();
        /**
         * An empty array used only for its identity as the no-blueprint marker.
         */
        static final int[] OHNE_PLAN = new int[0];
        /**
         * Shared by every plan and thread; filled once per stand on first use.
         */
        static final Map<Stand, int[]> MASSE =
                new ConcurrentHashMap<>();
    }
}
