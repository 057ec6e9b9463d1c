package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Welches Fahrgeschäft welche Musik spielt, und mit welcher Reichweite.
 */
public final class KirmesMusik {

    private KirmesMusik() {}

    /**
     * Ein Stück zu einem Fahrgeschäft.
     *
     * @param fahrgeschaeft Kennung des Fahrgeschäfts – daraus werden Sound und Datei
     * @param titel Name des Stücks
     * @param stil Beschreibung der Musik
     * @param reichweite in Blöcken
     * @param nah bis hierher volle Lautstärke – darüber fällt der Pegel
     * @param lautstaerke Grundlautstärke des Sounds
     * @param hoehe Blöcke über dem Boden
     */
    public record Stueck(
            String fahrgeschaeft, String titel, String stil,
            double reichweite, double nah, float lautstaerke, double hoehe) {

        /** Name des Sound-Ereignisses. */
        public String soundName() {
            // For "riesenrad" this gives the sound "kirmes.musik.riesenrad", and datei gives the
            // file "kirmes/riesenrad".
            return "kirmes.musik." + fahrgeschaeft;
        }

        /** Pfad der Sounddatei, ohne Endung. */
        public String datei() {
            return "kirmes/" + fahrgeschaeft;
        }
    }

    /**
     * Every entry keeps nah below reichweite and reichweite above zero, and pegelImAbstand and
     * Kandidat.naehe divide by these. Ride ids should be unique, because fuer returns only the
     * first match.
     */
    public static final List<Stueck> STUECKE = List.of(
            new Stueck("riesenrad", "Riesenrad-Walzer",
                    "Drehorgel-Walzer, F-Dur, 3/4", 26, 9, 0.7F, 6),
            new Stueck("karussell", "Karussell-Galopp",
                    "Jahrmarktsorgel mit Glockenspiel und Trommeln, C-Dur, 2/4",
                    24, 7, 0.75F, 2),
            new Stueck("kinderkarussell", "Spieluhr-Ringelreihen",
                    "Spieluhr, Glockenspiel und Pferdegetrappel, G-Dur, 6/8",
                    16, 4, 0.4F, 2),
            new Stueck("kettenkarussell", "Wellenflug-Musette",
                    "Musette-Walzer mit Akkordeon, a-Moll/C-Dur, 3/4", 26, 9, 0.75F, 4),
            new Stueck("polyp", "Polyp-Funk", "70er-Discofunk mit Clavinet und Bläsern, e-Moll",
                    30, 9, 0.85F, 3),
            new Stueck("break_dance", "Break-Dance-Electro",
                    "80er-Electro mit Drumcomputer, c-Moll", 32, 10, 0.9F, 3),
            new Stueck("musikexpress", "Musikexpress-Disco",
                    "Italo-Disco, a-Moll, frühere Notenblock-Melodie", 32, 10, 0.9F, 3),
            new Stueck("autoscooter", "Autoscooter-Rave", "Eurodance, d-Moll",
                    30, 10, 0.9F, 3),
            new Stueck("freefall_tower", "Freefall-Techno",
                    "Spannung, Anstieg und Absturz, Techno in d-Moll", 30, 6, 0.85F, 3),
            new Stueck("adlerschwinge", "Adlerflug-Trance",
                    "Trance-Hymne, c-Moll/Es-Dur", 30, 9, 0.85F, 3),
            new Stueck("wolkenwischer", "Wolkenwischer-House",
                    "90er-Hip-House mit Orgelbass und Bläser-Stabs, f-Moll", 28, 8, 0.85F, 8),
            new Stueck("sternenflieger", "Luftschiff-Swing",
                    "Electro-Swing mit Klarinette, Bläsern und Walking-Bass, g-Moll",
                    30, 9, 0.85F, 3),
            new Stueck("hexentanz", "Hexentanz-Electro",
                    "Electro-Swing mit Orgelriff, Cembalo und Bläsern, d-Moll",
                    30, 9, 0.85F, 4));

    /** Dauer des Einblendens in Ticks. */
    public static final int EINBLENDEN_TICKS = 40; // 2 s

    /** Dauer des Ausblendens in Ticks. */
    public static final int AUSBLENDEN_TICKS = 30; // 1,5 s

    /** Nie mehr als vier Stücke gleichzeitig. */
    public static final int HOECHSTENS_GLEICHZEITIG = 4;

    /**
     * Zusätzliche Reichweite in Blöcken für ein Stück, das schon spielt – damit es
     * am Rand der Reichweite nicht ständig abreißt.
     */
    public static final double NACHLAUF = 4;

    public static Optional<Stueck> fuer(String fahrgeschaeft) {
        // An unknown id gives an empty Optional.
        return STUECKE.stream().filter(s -> s.fahrgeschaeft().equals(fahrgeschaeft)).findFirst();
    }

    /** Die größte Reichweite aller Stücke. */
    public static double groessteReichweite() {
        // An empty list gives 0.
        return STUECKE.stream().mapToDouble(Stueck::reichweite).max().orElse(0);
    }

    /**
     * Der Pegel eines Stücks in einem bestimmten Abstand: bis {@code nah} voll, danach
     * quadratisch fallend bis zur Reichweite, dahinter stumm.
     */
    public static float pegelImAbstand(Stueck stueck, double abstand) {
        if (abstand <= stueck.nah()) {
            return 1;
        }
        if (abstand >= stueck.reichweite()) {
            return 0;
        }
        // Example for riesenrad (nah 9, reichweite 26) at 17.5 blocks: rest = 1 - 8.5/17 = 0.5, so
        // the level is 0.25. If nah equals reichweite, the checks above return first, so there is
        // no division by zero.
        double rest = 1 - (abstand - stueck.nah()) / (stueck.reichweite() - stueck.nah());
        return (float) (rest * rest);
    }

    /** Einen Schritt der Blende. */
    public static float blende(float pegel, boolean an) {
        // Einblenden über 2 s, ausblenden über 1,5 s: 1/(40 ticks) bzw. 1/(30 ticks)
        float neu = an
                ? pegel + 1F / EINBLENDEN_TICKS
                : pegel - 1F / AUSBLENDEN_TICKS;
        // The result is clamped to 0..1. From silence a fade-in takes 40 steps and from full a
        // fade-out takes 30, and any further steps stay at the bound.
        return Math.max(0, Math.min(1, neu));
    }

    /**
     * Ein Fahrgeschäft, das spielen könnte.
     *
     * @param id Kennung des Fahrgeschäfts
     * @param spieltSchon spielt bereits – bekommt {@link #NACHLAUF} zusätzliche Reichweite
     * @param mitfahrer der Hörer fährt mit – dann ist das Stück immer hörbar und geht vor
     */
    public record Kandidat(int id, Stueck stueck, double abstand, boolean mitfahrer, boolean spieltSchon) {

        boolean hoerbar() {
            // The riesenrad starts only below 26 blocks, but once it is playing it keeps going up
            // to 30, so it does not flicker on and off at the edge.
            return mitfahrer || abstand < stueck.reichweite() + (spieltSchon ? NACHLAUF : 0);
        }

        /** Je kleiner, desto näher – und also wichtiger. */
        double naehe() {
            // Distance is scaled by range, so 13 of 26 blocks ranks equal with 15 of 30. The value
            // -1 puts riders ahead of any non-negative distance.
            return mitfahrer ? -1 : abstand / stueck.reichweite();
        }
    }

    /**
     * Die hörbaren Kandidaten, nach Nähe sortiert, höchstens
     * {@link #HOECHSTENS_GLEICHZEITIG} davon.
     */
    public static List<Kandidat> auswahl(List<Kandidat> kandidaten) {
        List<Kandidat> hoerbar = new ArrayList<>();
        for (Kandidat k : kandidaten) {
            if (k.hoerbar()) {
                hoerbar.add(k);
            }
        }
        // List.sort is stable, so candidates with equal nearness keep their input order, and that
        // order decides which one drops out at the limit.
        hoerbar.sort(Comparator.comparingDouble(Kandidat::naehe));
        // With fewer than four audible candidates, all of them are returned. copyOf detaches the
        // result from the working list.
        return List.copyOf(hoerbar.subList(0, Math.min(HOECHSTENS_GLEICHZEITIG, hoerbar.size())));
    }
}
