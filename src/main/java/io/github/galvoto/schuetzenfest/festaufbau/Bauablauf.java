package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Der Bauablauf: Reihenfolge der Schritte, Zuständigkeiten, Bauzeiten und Helferzahlen.
 */
public final class Bauablauf {

    /** So viele Tage vor dem Fest darf aufgebaut werden. */
    public static final int VORLAUF_TAGE = 2;

    /** Tageszeit in Ticks, zu der die Arbeit endet. */
    public static final long ARBEIT_ENDE = 12000L;

    /** Ticks eines Tages. */
    public static final long TICKS_JE_TAG = 24000L;

    /** Grenzen für den Takt zwischen zwei Schritten. */
    public static final int MIN_TAKT = 4;
    public static final int MAX_TAKT = 20;

    /** Höchstens so viel Restarbeitszeit zählt für den Takt. */
    static final long ZIEL_ARBEITSZEIT = 12000L;

    /** Anteil der Arbeitszeit, der für Schritte verplant wird; der Rest ist Puffer. */
    static final double AUSLASTUNG = 0.6;

    /** Höchstzahl der Aushelfer. */
    public static final int MAX_AUSHELFER = 10;

    /** Mindestzahl der Firmenarbeiter. */
    public static final int MIN_FIRMEN_ARBEITER = 4;

    /** Höchstzahl der Firmenarbeiter. */
    public static final int MAX_FIRMEN_ARBEITER = 12;

    /** Takt, mit dem {@link #noetig} die nötigen Helfer rechnet. */
    static final int BEQUEMER_TAKT = 10;

    /** Bauabschnitte in der Reihenfolge, in der gebaut wird. */
    public enum Abschnitt {
        /** Böden und Bühnenpodeste. */
        BODEN,
        /** Wände, Dächer, Masten und Gestelle. */
        HUELLE,
        /** Alles Übrige. */
        EINRICHTUNG,
        /** Aufgehängtes: Leuchten, Fahnen, Beschallung. */
        HAENGEND,
        /** Wimpel- und Lichterketten. */
        KETTEN,
        /** Unsichtbare Teile: Licht und Luft. */
        UNSICHTBAR,
    }

    /** Ein Bauschritt: ein Teil an einer Position. */
    public record Schritt(Bauplan.Pos pos, Bauplan.Teil teil) {
        public Abschnitt abschnitt() {
            return Bauablauf.abschnitt(teil.art());
        }
    }

    private Bauablauf() {
    }

    /** Ordnet jede Art einem Abschnitt zu; Unbekanntes zählt zur Einrichtung. */
    public static Abschnitt abschnitt(Bauplan.Art art) {
        // Every Art not listed ends up in EINRICHTUNG, so a new Art needs an entry here to be
        // built earlier or later.
        return switch (art) {
            case HOLZBODEN, BUEHNENPODEST, BUEHNENKANTE, BUEHNENTREPPE, WC_BODEN -> Abschnitt.BODEN;
            case SEITENWAND, ZELTPLANE, ZELTPLANE_GRUEN, ZELTSTUETZE, ZELTDACH, ZELTDACH_GRUEN,
                 HOLZWAND, ZELTHOLZ, BLOCKWAND, SCHINDELN, SCHINDELDACH, WAGENRAD, DEICHSEL,
                 GITTERMAST, KUGELFANGKASTEN, SICHERHEITSZAUN, STOFFDACH, KIRMES_MARKISE,
                 MAIE_STAMM, MAIE_LAUB, SUESSWAREN_WAND, SUESSWAREN_MARKISE,
                 BIERWAGEN_WAND, BIERWAGEN_DACH, BIERWAGEN_TURM,
                 COCKTAIL_PALME, COCKTAIL_STROHDACH, COCKTAIL_BAMBUSWAND, COCKTAIL_PFOSTEN,
                 SCHIESSBUDE_WAND, SCHIESSBUDE_SAEULE, SCHIESSBUDE_RUECKWAND,
                 LIKOER_WAND, LIKOER_MARKISE, FISCH_WAND, FISCH_MARKISE, SANI_KREUZ,
                 LOSBUDE_WAND, LOSBUDE_SAEULE, LOSBUDE_MARKISE, GREIFARM_WAND, GREIFARM_RUECKWAND,
                 ENTENANGELN_WAND, WC_WAND, WC_ECKE, WC_FENSTER, WC_SCHILDWAND_DAMEN, WC_SCHILDWAND_HERREN,
                 WC_SERVICEKLAPPE, WC_DACHBLENDE, WC_DACH, WC_FAHRGESTELL, WC_STUETZE, WC_INNENWAND,
                 WC_KABINENWAND, WC_WEGWEISER -> Abschnitt.HUELLE;
            case KETTE, LATERNE, ZELTKRANZ, KRONLEUCHTER, BLUMENAMPEL, BALDACHIN, LICHTTRAVERSE,
                 LED_SCHEINWERFER, MOVING_HEAD, DISCOKUGEL, VEREINSFAHNE, ZELTRAFFUNG,
                 LEBKUCHEN_GIRLANDE, ZUCKERWATTE_TUETEN, PLUESCHTIER, LOSBUDE_VOLANT,
                 LOSBUDE_HAUPTGEWINN, LOSBUDE_VORHANG, LIKOER_BEHANG, LINE_ARRAY_OBEN, LINE_ARRAY,
                 LED_BAR, LED_PAR, BLINDER_2, BLINDER_4, STROBE_BAR, WC_DECKENLEUCHTE, WC_VORDACH
                -> Abschnitt.HAENGEND;
            case WIMPELKETTE, LICHTERKETTE, LICHTERKETTE_WAND -> Abschnitt.KETTEN;
            case GRUNDLICHT, SZENENLICHT, LUFT -> Abschnitt.UNSICHTBAR;
            default -> Abschnitt.EINRICHTUNG;
        };
    }

    /** Gruppen von Helfern. */
    public enum Rolle {SCHUETZEN, ZELTBAUER, SCHAUSTELLER}

    /** Welche Rolle für einen Schritt an diesem Bauwerk zuständig ist. */
    public static Rolle zustaendig(String bauwerk, Abschnitt abschnitt) {
        // bauwerk must not be null. Every name starting with "maie" counts, not only "maie"
        // itself.
        if (bauwerk.startsWith("maie") || bauwerk.equals("schiessstand")) {
            return Rolle.SCHUETZEN;
        }
        if (bauwerk.equals("festzelt") || bauwerk.equals("bierwagen")) {
            // Aufhängen übernehmen die Schützen, den Rest die Zeltbauer
            return abschnitt == Abschnitt.HAENGEND || abschnitt == Abschnitt.KETTEN
                ? Rolle.SCHUETZEN : Rolle.ZELTBAUER;
        }
        return Rolle.SCHAUSTELLER;
    }

    /**
     * Darf ein Helfer diesen Schritt bauen? Zuständige und Schützen immer, andere nur, wenn
     * keine Zuständigen da sind.
     */
    public static boolean darf(Rolle helfer, Rolle schritt, boolean zustaendigeDa) {
        // Example: a SCHAUSTELLER may build a ZELTBAUER step only while no ZELTBAUER is present.
        // SCHUETZEN may always build.
        return helfer == schritt || helfer == Rolle.SCHUETZEN || !zustaendigeDa;
    }

    /** Ob die Art zum unsichtbaren Abschnitt gehört. */
    public static boolean unsichtbar(Bauplan.Art art) {
        return abschnitt(art) == Abschnitt.UNSICHTBAR;
    }

    /** Alle Bauteile in Bau-Reihenfolge: nach Abschnitt, dann nach y, z und x. */
    public static List<Schritt> reihenfolge(Bauplan plan) {
        List<Schritt> schritte = new ArrayList<>(plan.teile().size() + plan.boden().size());

        // Holzboden überall dort, wo der Plan kein eigenes Teil hat
        Bauplan.Teil holz = Bauplan.Teil.von(Bauplan.Art.HOLZBODEN);
        for (Bauplan.Pos p : plan.boden()) {
            // A plan part takes precedence over the default wood floor, so each position yields at
            // most one step.
            if (!plan.teile().containsKey(p)) {
                schritte.add(new Schritt(p, holz));
            }
        }

        for (var e : plan.teile().entrySet()) {
            schritte.add(new Schritt(e.getKey(), e.getValue()));
        }

        // Sorting by section first puts all floors before any walls. Within a section y ascends,
        // so lower blocks come before those resting on them.
        schritte.sort(Comparator
            .comparingInt((Schritt s) -> s.abschnitt().ordinal())
            .<Schritt>thenComparingInt(s -> s.pos().y())
            .thenComparingInt(s -> s.pos().z())
            .thenComparingInt(s -> s.pos().x()));

        return List.copyOf(schritte);
    }

    /**
     * Darf heute aufgebaut werden? Während des Fests immer, sonst in den
     * {@link #VORLAUF_TAGE} Tagen vor dem Termin; ohne Termin nicht.
     */
    public static boolean aufbauzeit(long termin, long heute, boolean festLaeuft) {
        if (festLaeuft) {
            return true;
        }
        // Long.MAX_VALUE means no date is set.
        if (termin == Long.MAX_VALUE) {
            return false;
        }
        // Example with termin 10: days 8, 9 and 10 are allowed. Day 7 is too early, and day 11
        // gives a negative value.
        long tage = termin - heute;
        return tage >= 0 && tage <= VORLAUF_TAGE;
    }

    /**
     * Ist das Fest mit Termin {@code ziel} und Dauer {@code tage} vorbei?
     * {@code naechsterTermin} ist der Termin des Fests danach.
     */
    public static boolean festVorbei(long ziel, long heute, boolean festLaeuft, long naechsterTermin, int tage) {
        // Long.MIN_VALUE means no date, the default ziel of a Baustelle. Example with ziel 10 and
        // tage 3: over from day 13, or from day 11 if the next date is 13 or later.
        if (festLaeuft || ziel == Long.MIN_VALUE) {
            return false;
        }
        // Nach der Festdauer, oder schon nach dem Festtag, wenn der nächste Termin nicht davor liegt
        return heute >= ziel + tage || (heute > ziel && naechsterTermin >= ziel + tage);
    }

    /** Läuft das Fest, während ein Aufbau noch nicht fertig ist? */
    public static boolean zumFestFertigstellen(boolean festLaeuft, boolean abbau, boolean fertig) {
        return festLaeuft && !abbau && !fertig;
    }

    /**
     * Wartezeit zwischen zwei Schritten: so lang, dass die Restarbeit mit den Helfern in der
     * verplanten Arbeitszeit fertig wird, zwischen {@link #MIN_TAKT} und {@link #MAX_TAKT}.
     */
    public static int takt(long restArbeitszeit, int restSchritte, int helfer) {
        // This guards the division by restSchritte and keeps empty or late work at the fastest
        // beat.
        if (restSchritte <= 0 || helfer <= 0 || restArbeitszeit <= 0) {
            return MIN_TAKT;
        }
        // Example: 20000 ticks left are capped to 12000, times 0.6 is 7200, times 2 helpers is
        // 14400. Divided by 1000 steps that is 14.4, so 14.
        double t = Math.min(restArbeitszeit, ZIEL_ARBEITSZEIT) * AUSLASTUNG * helfer / restSchritte;
        return (int) Math.max(MIN_TAKT, Math.min(MAX_TAKT, Math.floor(t)));
    }

    /**
     * Arbeitszeit in Ticks bis zum Termin: der Rest von heute plus die vollen Arbeitstage dazwischen.
     */
    public static long restArbeitszeit(long termin, long heute, long uhrzeit) {
        // There is no working time left once the date is today or has passed.
        if (termin == Long.MAX_VALUE || termin <= heute) {
            return 0;
        }
        // After ARBEIT_ENDE today's share is 0, not negative. Example: termin two days ahead at
        // tageszeit 6000 gives 6000 + 1 × 12000 = 18000.
        long heuteRest = Math.max(0, ARBEIT_ENDE - tageszeit(uhrzeit));
        return heuteRest + (termin - heute - 1) * ARBEIT_ENDE;
    }

    public static long tageszeit(long uhrzeit) {
        // floorMod keeps negative clock values in 0 to 23999.
        return Math.floorMod(uhrzeit, TICKS_JE_TAG);
    }

    public static boolean arbeitszeit(long uhrzeit) {
        return tageszeit(uhrzeit) < ARBEIT_ENDE;
    }

    /**
     * Wie viele Aushelfer zu den eigenen Helfern noch gebraucht werden, höchstens
     * {@link #MAX_AUSHELFER}.
     */
    public static int aushelfer(long restArbeitszeit, int restSchritte, int eigene) {
        if (restArbeitszeit <= 0 || restSchritte <= 0) {
            return 0;
        }
        // Own helpers count as at least 0, and the result stays between 0 and MAX_AUSHELFER.
        return (int) Math.max(0, Math.min(MAX_AUSHELFER, noetig(restArbeitszeit, restSchritte) - Math.max(0, eigene)));
    }

    /**
     * Wie viele Firmenarbeiter kommen: so viele wie nötig, zwischen
     * {@link #MIN_FIRMEN_ARBEITER} und {@link #MAX_FIRMEN_ARBEITER}.
     */
    public static int firmenArbeiter(long restArbeitszeit, int restSchritte) {
        if (restArbeitszeit <= 0 || restSchritte <= 0) {
            return MIN_FIRMEN_ARBEITER;
        }
        return (int) Math.max(MIN_FIRMEN_ARBEITER, Math.min(MAX_FIRMEN_ARBEITER, noetig(restArbeitszeit, restSchritte)));
    }

    /**
     * Helfer, die beim {@link #BEQUEMER_TAKT} nötig sind, um die Schritte in der verplanten
     * Arbeitszeit zu schaffen.
     */
    static long noetig(long restArbeitszeit, int restSchritte) {
        // Unlike takt, restArbeitszeit is not capped at ZIEL_ARBEITSZEIT here. Example: 900 steps
        // × 10 / (12000 × 0.6) = 1.25, rounded up to 2.
        return (long) Math.ceil(restSchritte * (double) BEQUEMER_TAKT / (restArbeitszeit * AUSLASTUNG));
    }

    /**
     * Helferzahl, mit der der Takt gerechnet wird: bei Zuständigkeit die dieser Gruppe, sonst
     * alle, mindestens 1.
     */
    public static int wirksam(Rolle zustaendig, int alle, int dieser) {
        // Without a responsible group, or when that group has nobody, all helpers count. Example:
        // (ZELTBAUER, 5, 0) gives 5, and (null, 0, 3) gives 1.
        if (zustaendig == null || dieser <= 0) {
            return Math.max(1, alle);
        }
        return Math.max(1, dieser);
    }
}
