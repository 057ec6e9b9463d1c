package io.github.galvoto.schuetzenfest.fest;

import java.util.List;

/**
 * Der Festablauf als feste Abfolge von {@link FestPhase}n über
 * {@link #TAGE} Tage.
 */
public final class Festplan {
    /** Dauer des Festablaufs in Tagen. */
    public static final int TAGE = 4;

    /** Ein Schritt des Plans: eine Phase an einem bestimmten Tag des Festablaufs. */
    public record Schritt(int tag, FestPhase phase) {
    }

    /** Der übliche Ablauf über {@link #TAGE} Tage. */
    public static final List<Schritt> SCHRITTE = List.of(
            // Tag 1 – Antreten, Umzug, Festzelt
            new Schritt(1, FestPhase.AUFBAU),
            new Schritt(1, FestPhase.ANTRETEN),
            new Schritt(1, FestPhase.ANTRETEN_MARKT),
            new Schritt(1, FestPhase.UMZUG),
            new Schritt(1, FestPhase.ZAPFENSTREICH),
            new Schritt(1, FestPhase.FESTZELT_ABEND),
            // Tag 2 – Parade, Frühschoppen, Schießen
            new Schritt(2, FestPhase.PARADE),
            new Schritt(2, FestPhase.FRUEHSCHOPPEN),
            new Schritt(2, FestPhase.PREISSCHIESSEN),
            // Tag 3 – Königsschießen und Krönung
            new Schritt(3, FestPhase.ANTRETEN_MARKT),
            new Schritt(3, FestPhase.UMZUG),
            new Schritt(3, FestPhase.KOENIGSSCHIESSEN),
            new Schritt(3, FestPhase.KROENUNG),
            // Tag 4 – Parade, Kinderschützenfest, Festzelt
            new Schritt(4, FestPhase.ANTRETEN_MARKT),
            new Schritt(4, FestPhase.UMZUG),
            new Schritt(4, FestPhase.PARADE),
            new Schritt(4, FestPhase.KINDERSCHUETZENFEST),
            new Schritt(4, FestPhase.FESTZELT_ABEND)
    );

    private Festplan() {
    }

    /** Schritt an der Stelle {@code index}; außerhalb des Plans wird geklemmt. */
    public static Schritt schritt(int index) {
        // With 18 steps, -5 gives step 0 and 100 gives step 17.
        return SCHRITTE.get(Math.max(0, Math.min(index, SCHRITTE.size() - 1)));
    }

    /** Nächstes Vorkommen von {@code phase} ab {@code ab} (mit Umbruch); sonst -1. */
    public static int finde(FestPhase phase, int ab) {
        // Searches from ab to the end, then wraps to the start up to ab. Example: UMZUG from 15
        // finds nothing up to 17, then returns 3. A negative ab searches the whole list once.
        for (int i = Math.max(0, ab); i < SCHRITTE.size(); i++) {
            if (SCHRITTE.get(i).phase() == phase) return i;
        }
        for (int i = 0; i < Math.min(ab, SCHRITTE.size()); i++) {
            if (SCHRITTE.get(i).phase() == phase) return i;
        }
        return -1;
    }

    /** Erster Schritt des Tages {@code tag}; sonst -1. */
    public static int tagesbeginn(int tag) {
        // Example: day 2 gives 6, day 5 gives -1.
        for (int i = 0; i < SCHRITTE.size(); i++) {
            if (SCHRITTE.get(i).tag() == tag) return i;
        }
        return -1;
    }
}
