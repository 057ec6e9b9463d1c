package io.github.galvoto.schuetzenfest.mitfeiern;

import io.github.galvoto.schuetzenfest.fest.FestPhase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Gemeinsame Regeln fürs Mitfeiern: Namen der Bewohner, Sprachschlüssel der Sprüche,
 * Ausgang der Wette und Pausen zwischen den Zurufen. Kein Minecraft-Typ nötig außer {@link UUID}.
 */
public final class MitfeiernRegeln {

    /**
     * Only static members; the class is never instantiated.
     */
    private MitfeiernRegeln() {}

    // --------------------------------------------------------------- Bevölkerung --

    /**
     * Vornamen des Ortes, zur Hälfte Frauennamen. Das Geschlecht folgt aus dem Listenplatz:
     * ungerade Plätze sind Frauen, gerade Männer.
     */
    public static final String[] VORNAMEN = {
            "Heinz", "Gisela",   "Willi",  "Hildegard", "Klaus", "Ursula", "Jupp",
            "Elke",  "Manni",    "Brigitte", "Günter", "Renate", "Hans-Peter", "Monika",
            "Dieter", "Karin",   "Bernd",  "Anneliese", "Wolfgang", "Sabine",
            "Theo",  "Marlies",  "Uwe",    "Doris",
    };

    /** Nachnamen im Heimatton. Der Vorname ist geschlechtsgebunden, der Nachname nicht. */
    public static final String[] NACHNAMEN = {
            "Büskens", "Terhorst", "Hülsmann", "Kempkes", "Verhoeven",
            "Janssen", "Schmitz", "Hendricks", "Tebbe",   "Brömmel",
            "van Dyck", "Schepers", "Kleinpaß", "Rütten",
            "Wolters",  "Derksen",  "Heistermann", "Bovenkerk",
            "Lamers",   "Pötters",
    };

    public static final int EINSATZ = 2;

    // ------------------------------------------------------------------ Wette --

    public static final long WETTE_TICKS = 30 * 60;
    public static final int WETTE_SUCHE = 6;

    // ------------------------------------------------- Spruch & Stimmung --

    public static final long BEWOHNER_PAUSE = 40;
    public static final long STIMMUNG_PAUSE = 200;

    // -------------------------------------------------------------- Reichweiten --

    public static final int ZURUF_MIN_SEKUNDEN = 40;
    /**
     * With ZURUF_MIN_SEKUNDEN this sets the pause range in zurufPause: from 40 seconds to just
     * under 90 seconds.
     */
    public static final int ZURUF_STREUUNG_SEKUNDEN = 50;
    public static final double ZURUF_RADIUS = 10.0;
    public static final double HOERWEITE = 12.0;
    public static final double JUBEL_TEIL_RADIUS = 24.0;
    public static final double JUBEL_KROENUNG_RADIUS = 48.0;
    public static final int JUBEL_KROENUNG_HUEPFER = 4;
    /** Wie viele Plausch-Varianten es je Festphase gibt. */
    public static final int PLAUSCH_VARIANTEN = 2;

    /**
     * This is the only key without a variant number, so alleSchluessel adds it on its own.
     */
    public static final String VORFREUDE = "mitfeiern.schuetzenfest.vorfreude";

    // ------------------------------------------------------------------ Phrasen --

    /**
     * Jede Spruchart mit der Zahl ihrer Varianten. Die Nummer der Variante steht im Schlüssel;
     * größere oder negative Nummern werden auf die vorhandenen Varianten abgebildet.
     */
    public enum Spruch {
        /**
         * Each count must equal the number of translations present, because alleSchluessel lists
         * exactly the keys 0 to anzahl-1. A count of 0 would make schluessel throw
         * ArithmeticException.
         */
        PROST(8),
        KOENIG(3),
        POLONAISE(2),
        BESOFFEN(3),
        ANGEHEITERT(3),
        ALLGEMEIN(6),
        TEIL(4),
        KROENUNG(3),
        KOENIG_PLAUSCH(3),
        HERAUSFORDERUNG_LUKAS(3),
        HERAUSFORDERUNG_SCHIESSBUDE(3),
        WETTE_GEWONNEN(3),
        WETTE_VERLOREN(3),
        WETTE_GLEICH(2),
        WETTE_PLEITE(2);

        private final int anzahl;

        Spruch(int anzahl) {
            this.anzahl = anzahl;
        }

        public int anzahl() {
            return anzahl;
        }

        public String schluessel(int i) {
            // Locale.ROOT keeps the key independent of the default locale. floorMod maps any index
            // into range: PROST with -1 gives "prost.7", and with 9 gives "prost.1".
            return "mitfeiern.schuetzenfest." + name().toLowerCase(Locale.ROOT)
                    + "." + Math.floorMod(i, anzahl);
        }
    }

    /** Schlüssel des Plauschs für eine Festphase. */
    public static String plausch(FestPhase phase, int i) {
        // The same floorMod rule as Spruch.schluessel applies, so only variants 0 and 1 can ever
        // be requested.
        return "mitfeiern.schuetzenfest.plausch." + phase.id() + "." + Math.floorMod(i, PLAUSCH_VARIANTEN);
    }

    /** Alle Sprachschlüssel, die es braucht. */
    public static List<String> alleSchluessel() {
        // This covers every key that schluessel and plausch can return, since floorMod keeps their
        // indices inside the counts.
        List<String> alle = new ArrayList<>();
        for (Spruch s : Spruch.values()) {
            for (int i = 0; i < s.anzahl(); i++) {
                alle.add(s.schluessel(i));
            }
        }
        for (FestPhase p : FestPhase.values()) {
            for (int i = 0; i < PLAUSCH_VARIANTEN; i++) alle.add(plausch(p, i));
        }
        alle.add(VORFREUDE);
        return alle;
    }

    /** Vorname aus den oberen Bits der UUID, für denselben Bewohner stets derselbe. */
    public static String vorname(UUID id) {
        // Adding or reordering names changes the name of every existing villager with the same
        // UUID.
        return VORNAMEN[vornamenIndex(id)];
    }

    /** Weiblich, wenn der Vorname auf einem ungeraden Listenplatz steht. */
    public static boolean weiblich(UUID id) {
        // Correct only while VORNAMEN alternates male and female and starts with a male name.
        return vornamenIndex(id) % 2 == 1;
    }

    /** Ob das erste Wort des Namens einer der Frauennamen aus {@link #VORNAMEN} ist. */
    public static boolean frauenname(String name) {
        // Splits on whitespace only, so "Hans-Peter" stays one word. A blank name yields "" and
        // matches nothing. A null name throws.
        String vorname = name.strip().split("\\s+", 2)[0];
        // Checks only the odd positions, the women's names, and ignores case.
        for (int i = 1; i < VORNAMEN.length; i += 2) {
            if (VORNAMEN[i].equalsIgnoreCase(vorname)) return true;
        }
        return false;
    }

    private static int vornamenIndex(UUID id) {
        // Folds the upper 32 bits of the high word into the lower ones. The floorMod of the long
        // keeps the result in 0 to 23.
        return Math.floorMod(id.getMostSignificantBits() ^ (id.getMostSignificantBits() >>> 32),
                VORNAMEN.length);
    }

    public static String nachname(UUID id) {
        // Uses the low word of the UUID, so the surname varies independently of the first name.
        return NACHNAMEN[Math.floorMod(
                id.getLeastSignificantBits() ^ (id.getLeastSignificantBits() >>> 32),
                NACHNAMEN.length)];
    }

    /** Der volle Name: erst Vorname, dann Nachname. */
    public static String name(UUID id) {
        return vorname(id) + " " + nachname(id);
    }

    // ----------------------------------------------------------------- Wette --

    public enum Ausgang {
        GEWONNEN, GLEICH, VERLOREN
    }

    /** Vergleicht das Ergebnis des Spielers mit der Vorgabe. */
    public static Ausgang wette(int spieler, int vorgabe) {
        // Only a strictly higher result wins; equal results give GLEICH.
        return spieler > vorgabe ? Ausgang.GEWONNEN
                : spieler == vorgabe ? Ausgang.GLEICH : Ausgang.VERLOREN;
    }

    /** Vorgabe zwischen 30 und 80 Prozent der Schüsse, je nach Zufall, begrenzt auf 0 bis {@code schuss}. */
    public static int schiessbudenVorgabe(int schuss, double zufall) {
        // With 10 shots and zufall 0.5: 10 × 0.55 = 5.5, rounded to 6. The clamp catches zufall
        // outside 0 to 1. A negative schuss throws, because min would exceed max.
        return Math.clamp(Math.round(schuss * (0.3 + 0.5 * zufall)), 0, schuss);
    }

    // -------------------------------------------------------- Anrede & Reichweite --

    /** Wählt die Spruchart: König vor Polonaise vor Rausch, sonst allgemein. */
    public static Spruch zuruf(boolean koenig, boolean polonaise, int rausch) {
        // Order matters: a king who is also drunk still gets KOENIG. A rausch of 0 or below gives
        // ALLGEMEIN.
        if (koenig) return Spruch.KOENIG;
        if (polonaise) return Spruch.POLONAISE;
        if (rausch >= 2) return Spruch.BESOFFEN;
        return rausch == 1 ? Spruch.ANGEHEITERT : Spruch.ALLGEMEIN;
    }

    /** Die Pause nach einem Zuruf in Ticks — als gewürfelte Spanne, nicht als fester Takt. */
    public static long zurufPause(double zufall) {
        // At 20 ticks per second, zufall 0 gives 800 ticks and zufall 0.99 gives 20 × (40 + 49) =
        // 1780. The cast truncates, so 1800 is reached only at exactly 1.0.
        return 20L * (ZURUF_MIN_SEKUNDEN + (long) (zufall * ZURUF_STREUUNG_SEKUNDEN));
    }
}
