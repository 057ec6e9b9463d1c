/*
 * Minecraft-free blueprint data: a box of breite × hoehe × tiefe cells, each holding at most one
 * Teil keyed by Pos. Alongside the cells it keeps separate lists of floor positions, figures with
 * a workplace, and lines strung between two positions. Builders fill it through setze, stelle,
 * leine and bodenUeberall. setze, stelle and leine reject coordinates outside the box with
 * IllegalArgumentException, whereas floor entries lie at y = -1 below the box and are not checked.
 * Readers get read-only views through teile, boden, figuren and leinen; the parts come back in the
 * order their cells were first set.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ein Bauplan: ein Raster von Teilen in einem Quader aus Breite, Höhe und Tiefe, ganz ohne
 * Minecraft-Bindung. Dazu kommen Bodenpositionen, Figuren und gespannte Leinen.
 */
public final class Bauplan {

    /** Ausrichtung eines Teils im Plan. */
    public enum Richtung {
        RECHTS,
        LINKS,
        WEG,
        HIN
    }

    /** Alle Arten von Teilen, die ein Bauplan enthalten kann. */
    public enum Art {
        ZELTPLANE,
        ZELTPLANE_GRUEN,
        ZELTDACH,
        ZELTDACH_GRUEN,
        ZELTSTUETZE,
        SEITENWAND,
        BUEHNENPODEST,
        BIERZELTGARNITUR,
        BIERBANK,
        STEHTISCH,
        ZELTKRANZ,
        WIMPELKETTE,
        GETRAENKEFASS,
        ZAPFANLAGE,
        LICHTERKETTE,
        HOLZBODEN,
        HOLZWAND,
        LUFT,
        VEREINSFAHNE,
        BLUMENAMPEL,
        BLUMENKASTEN,
        KRONLEUCHTER,
        DISCOKUGEL,
        KETTE,
        GRUNDLICHT,
        THRONSESSEL,
        BALDACHIN,
        TANZBODEN,
        SZENENLICHT,
        ZELTHOLZ,
        ZELTRAFFUNG,
        FAHNENMAST,
        FAHNENMAST_FAHNE,
        DJ_PULT,
        LAUTSPRECHER,
        LICHTTRAVERSE,
        LED_SCHEINWERFER,
        MOVING_HEAD,
        NEBELMASCHINE,
        KONFETTIKANONE,
        ZELTBAROMETER,
        WAGENRAD,
        DEICHSEL,
        VERKAUFSKLAPPE,
        SCHINDELN,
        SCHINDELDACH,
        LEUCHTSCHILD_IMBISS,
        LEUCHTSCHILD_BIER,
        IMBISS_THEKE,
        SPEISEKARTE,
        ABZUGSROHR,
        SCHWENKGRILL,
        FRITTEUSE,
        BLOCKWAND,
        LATERNE,
        WERTMARKENKASSE,
        TUER_UNTEN,
        TUER_OBEN,
        TOILETTE,
        WC_SCHILD_DAMEN,
        WC_SCHILD_HERREN,
        LEUCHTSCHILD_WC,
        WASCHBECKEN,
        GEWEHRAUFLAGE,
        KUGELFANGKASTEN,
        GITTERMAST,
        SICHERHEITSZAUN,
        STOFFDACH,
        SCHIESSBUDE_THEKE,
        SCHIESSBUDE_ZIEL,
        KIRMES_MARKISE,
        LOSBUDE_THEKE,
        LOSBUDE_GEWINNE,
        LUKAS_AMBOSS,
        LUKAS_SKALA,
        LUKAS_SKALA_FUSS,
        LUKAS_GLOCKE,
        LUKAS_LATERNE,
        MAIE_STAMM,
        MAIE_LAUB,
        LICHTERKETTE_WAND,
        AUTOSCOOTER_FAHRBAHN,
        AUTOSCOOTER_BANDE,
        LEUCHTSCHILD_COCKTAIL,
        COCKTAIL_THEKE,
        COCKTAIL_REGAL,
        SUESSWAREN_WAND,
        SUESSWAREN_MARKISE,
        SUESSWAREN_THEKE,
        SUESSWAREN_VITRINE,
        MANDELKESSEL,
        ZUCKERWATTEMASCHINE,
        BONBONREGAL,
        LEBKUCHENWAND,
        LEBKUCHEN_GIRLANDE,
        SUESSWAREN_SCHILD,
        LUTSCHERSTAENDER,
        ZUCKERWATTE_TUETEN,
        IMBISS_SCHILD,
        IMBISS_POMMESWANNE,
        IMBISS_WURSTVITRINE,
        IMBISS_HOLZKOHLEGRILL,
        IMBISS_SAUCENBAR,
        IMBISS_ABZUGSHAUBE,
        IMBISS_KUEHLSCHRANK,
        IMBISS_WANDREGAL,
        IMBISS_ARBEITSPLATTE,
        IMBISS_BILDTAFEL,
        BIERWAGEN_WAND,
        BIERWAGEN_DACH,
        BIERWAGEN_THEKE,
        SCHANKSAEULE,
        BIERWAGEN_KLAPPE,
        BIERWAGEN_AUFSATZ,
        BIERWAGEN_TURM,
        BIERKRUG,
        GETRAENKETAFEL,
        FLASCHENKUEHLSCHRANK,
        GLAESERSPUELER,
        GLAESERREGAL,
        LIKOERREGAL,
        BIERKEG,
        CO2_FLASCHE,
        WC_WAND,
        WC_ECKE,
        WC_FENSTER,
        WC_SCHILDWAND_DAMEN,
        WC_SCHILDWAND_HERREN,
        WC_SERVICEKLAPPE,
        WC_DACHBLENDE,
        WC_DACH,
        WC_DACHLUEFTER,
        WC_FAHRGESTELL,
        WC_STUETZE,
        WC_BODEN,
        WC_TREPPE,
        WC_GELAENDER,
        WC_VORDACH,
        WC_INNENWAND,
        WC_KABINENWAND,
        WC_KABINENTUER_UNTEN,
        WC_KABINENTUER_OBEN,
        WC_WASCHTISCH,
        WC_SPIEGEL,
        WC_URINAL,
        WC_HAENDETROCKNER,
        WC_PAPIERKORB,
        WC_DECKENLEUCHTE,
        WC_WEGWEISER,
        COCKTAIL_PALME,
        COCKTAIL_STROHDACH,
        COCKTAIL_BAMBUSWAND,
        COCKTAIL_PFOSTEN,
        COCKTAIL_FRUECHTE,
        COCKTAIL_EISWANNE,
        COCKTAIL_KUEHLSCHRANK,
        COCKTAIL_UNTERSCHRANK,
        COCKTAIL_NEON,
        COCKTAIL_HOCKER,
        COCKTAIL_FACKEL,
        COCKTAIL_SCHILD,
        COCKTAIL_TIKIMASKE,
        SCHIESSBUDE_WAND,
        SCHIESSBUDE_SAEULE,
        SCHIESSBUDE_SCHILD,
        SCHIESSBUDE_RUECKWAND,
        ZIELBANK,
        GEWINNWAND,
        PLUESCHTIER,
        GREIFARM_UNTEN,
        GREIFARM_OBEN,
        GREIFARM_SCHILD,
        GREIFARM_WAND,
        GREIFARM_RUECKWAND,
        ENTENRINNE,
        ENTENRINNE_ECKE,
        ENTENINSEL,
        ENTENANGELN_WAND,
        ENTENANGELN_SCHILD,
        BOX_UNTEN,
        BOX_OBEN,
        LIKOER_WAND,
        LIKOER_MARKISE,
        LIKOER_THEKE,
        LIKOER_FASS,
        LIKOER_REGAL,
        LIKOER_SCHILD,
        FISCH_WAND,
        FISCH_MARKISE,
        FISCH_THEKE,
        FISCH_VITRINE,
        FISCH_FRITTEUSE,
        FISCH_NETZWAND,
        FISCH_SCHILD,
        LOSBUDE_WAND,
        LOSBUDE_SAEULE,
        LOSBUDE_MARKISE,
        LOSBUDE_VOLANT,
        LOSBUDE_LOSEIMER,
        LOSBUDE_KLEINGEWINNE,
        LOSBUDE_ROSENEIMER,
        LOSBUDE_HAUPTGEWINN,
        LOSBUDE_PLUESCHWAND,
        LOSBUDE_SCHILD,
        LOSBUDE_VORHANG,
        LIKOER_RIESENFLASCHE,
        LIKOER_BEHANG,
        SCHLAGZEUG,
        E_GITARRE,
        KEYBOARD,
        MIKROFONSTAENDER,
        MONITORBOX,
        VERSTAERKER,
        FLIGHTCASE,
        BUEHNENVORHANG,
        BUEHNENVOLANT,
        BUEHNENTRAVERSE,
        TRAVERSENFUSS,
        KETTENZUG,
        TRAVERSENECKE,
        LINE_ARRAY_OBEN,
        LINE_ARRAY,
        SUBWOOFER,
        LED_BAR,
        LED_PAR,
        BLINDER_2,
        BLINDER_4,
        STROBE_BAR,
        LED_WAND,
        BUEHNENTREPPE,
        BUEHNENKANTE,
        SANI_KREUZ,
        SANI_LIEGE,
        SANI_SCHRANK
    }

    /**
     * Ein platzierter Baustein. {@code sorte} ist ein optionales Getränk, {@code stelle} ein
     * zusätzlicher Wert (-1 wenn unbenutzt).
     */
    public record Teil(Art art, Richtung richtung, Getraenk sorte, int stelle) {
        /**
         * Shorthand for parts without an extra value; -1 marks stelle as unused.
         */
        public Teil(Art art, Richtung richtung, Getraenk sorte) {
            this(art, richtung, sorte, -1);
        }

        /** Girlanden-Teil mit einer Stelle von {@code 0-3}. */
        public static Teil girlande(Art art, Richtung richtung, int stelle) {
            // floorMod keeps the value in 0-3 even for negative input: 5 becomes 1 and -1 becomes
            // 3.
            return new Teil(art, richtung, null, Math.floorMod(stelle, 4));
        }

        /**
         * Parts without a given direction face HIN and carry no drink.
         */
        public static Teil von(Art art) {
            return new Teil(art, Richtung.HIN, null);
        }

        public static Teil von(Art art, Richtung richtung) {
            return new Teil(art, richtung, null);
        }
    }

    /** Eine zwischen zwei Planpositionen gespannte Leine, optional mit Licht. */
    public record Leine(Pos a, Pos b, boolean licht, double tiefer) {}

    /** Eine Figur mit Beruf und Arbeitsplatz. */
    public record Figur(Pos pos, String beruf, Pos arbeitsplatz) {}

    /**
     * Record equality lets a freshly built Pos with the same coordinates find the same map entry
     * in setze, an and entferne.
     */
    public record Pos(int x, int y, int z) {}

    /**
     * The three dimensions are exclusive upper bounds: valid coordinates run from 0 to dimension
     * minus 1.
     */
    private final int breite;
    private final int hoehe;
    private final int tiefe;
    /**
     * Keyed by position, so a second setze on the same cell replaces the earlier part;
     * LinkedHashMap keeps the cell at its original place in iteration order when it is
     * overwritten.
     */
    private final Map<Pos, Teil> teile = new LinkedHashMap<>();
    /**
     * A list, so calling bodenUeberall twice adds every floor position twice.
     */
    private final List<Pos> boden = new ArrayList<>();
    private final List<Figur> figuren = new ArrayList<>();
    private final List<Leine> leinen = new ArrayList<>();

    public Bauplan(int breite, int hoehe, int tiefe) {
        this.breite = breite;
        this.hoehe = hoehe;
        this.tiefe = tiefe;
    }

    public int breite() {
        return breite;
    }

    public int hoehe() {
        return hoehe;
    }

    public int tiefe() {
        return tiefe;
    }

    /**
     * Integer division: width 11 gives 5, the true centre; width 10 also gives 5, the right one of
     * the two middle columns.
     */
    public int mitteX() {
        return breite / 2;
    }

    public void setze(int x, int y, int z, Teil teil) {
        // Checks all three axes against 0 ≤ value < dimension before anything is stored.
        if (x < 0 || x >= breite || y < 0 || y >= hoehe || z < 0 || z >= tiefe) {
            throw new IllegalArgumentException("außerhalb des Plans: " + x + "," + y + "," + z);
        }
        teile.put(new Pos(x, y, z), teil);
    }

    public void setze(int x, int y, int z, Art art) {
        setze(x, y, z, Teil.von(art));
    }

    public void setze(int x, int y, int z, Art art, Richtung richtung) {
        setze(x, y, z, Teil.von(art, richtung));
    }

    /**
     * Removing an empty cell, or one outside the box, silently does nothing, since there is no
     * bounds check here.
     */
    public void entferne(int x, int y, int z) {
        teile.remove(new Pos(x, y, z));
    }

    /**
     * Returns null both for an empty cell and for coordinates outside the box.
     */
    public Teil an(int x, int y, int z) {
        return teile.get(new Pos(x, y, z));
    }

    /**
     * The view is read-only but live, so later setze or entferne calls show through it.
     */
    public Map<Pos, Teil> teile() {
        return Collections.unmodifiableMap(teile);
    }

    /** Ein Bodeneintrag unter jeder Position der Grundfläche (y = -1). */
    public void bodenUeberall() {
        // Adds breite × tiefe entries, for example 12 for a 4 × 3 plan, all at y = -1 and
        // therefore outside the range that setze checks.
        for (int x = 0; x < breite; x++) {
            for (int z = 0; z < tiefe; z++) {
                boden.add(new Pos(x, -1, z));
            }
        }
    }

    public List<Pos> boden() {
        return Collections.unmodifiableList(boden);
    }

    /** Stellt eine Figur hin, deren Arbeitsplatz direkt davor bei {@code z - 1} liegt. */
    public void stelle(int x, int y, int z, String beruf) {
        // With z = 0 the workplace lands at z = -1, so the delegate call throws.
        stelle(x, y, z, beruf, x, y, z - 1);
    }

    /** Wie {@link #stelle(int,int,int,String)}, aber mit eigenem Arbeitsplatz. */
    public void stelle(int x, int y, int z, String beruf, int ax, int ay, int az) {
        // The figure itself must lie inside the box.
        if (x < 0 || x >= breite || y < 0 || y >= hoehe || z < 0 || z >= tiefe) {
            throw new IllegalArgumentException("außerhalb des Plans: " + x + "," + y + "," + z);
        }
        // The workplace is checked separately, so a figure inside the box can still be rejected
        // because of its workplace.
        if (ax < 0 || ax >= breite || ay < 0 || ay >= hoehe || az < 0 || az >= tiefe) {
            throw new IllegalArgumentException("Arbeitsplatz außerhalb des Plans: " + ax + "," + ay + "," + az);
        }
        figuren.add(new Figur(new Pos(x, y, z), beruf, new Pos(ax, ay, az)));
    }

    public List<Figur> figuren() {
        return Collections.unmodifiableList(figuren);
    }

    public void leine(Pos a, Pos b, boolean licht, double tiefer) {
        // Both endpoints are checked before anything is added, so a failing call leaves no
        // half-stored line; tiefer is stored without any check.
        for (Pos p : new Pos[] {a, b}) {
            if (p.x() < 0 || p.x() >= breite || p.y() < 0 || p.y() >= hoehe || p.z() < 0 || p.z() >= tiefe) {
                throw new IllegalArgumentException("Leine außerhalb des Plans: " + p);
            }
        }
        leinen.add(new Leine(a, b, licht, tiefer));
    }

    public List<Leine> leinen() {
        return Collections.unmodifiableList(leinen);
    }

    /**
     * Linear scan over all stored parts, comparing art by identity.
     */
    public long anzahl(Art art) {
        return teile.values().stream().filter(t -> t.art() == art).count();
    }
}
