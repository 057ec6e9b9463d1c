package io.github.galvoto.schuetzenfest.umzug;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Wer wie lange neben der Kutsche war.
 *
 * <p>Waehrend des Zuges wird je Tick gezaehlt, wer nah genug stand und ob mit
 * Instrument; hinterher zaehlt als mitgelaufen, wer lange genug dabei war.
 */
public final class MitlaufZaehler {

    /** Mindestanteile fuer {@link #mitgelaufen mitgelaufen} (an der Zugdauer) und {@link #musiziert musiziert} (an der eigenen Zeit). */
    public static final double ANTEIL_MITGELAUFEN = 0.6, ANTEIL_MUSIZIERT = 0.5;

    /**
     * Ticks each player spent near the carriage, with or without an instrument.
     */
    private final Map<UUID, Integer> nah = new HashMap<>();
    /** Ticks nah an der Kutsche mit einem Instrument. */
    private final Map<UUID, Integer> mitInstrument = new HashMap<>();

    /**
     * Meant to be called once per tick per nearby player. mitInstrument therefore never exceeds
     * nah.
     */
    public void zaehlen(UUID spieler, boolean instrument) {
        nah.merge(spieler, 1, Integer::sum);
        if (instrument) {
            mitInstrument.merge(spieler, 1, Integer::sum);
        }
    }

    /**
     * The threshold is on the whole parade: with 1000 ticks, 600 near ticks are needed.
     */
    public Set<UUID> mitgelaufen(int gesamtTicks) {
        return nah.entrySet().stream()
                .filter(e -> e.getValue() >= ANTEIL_MITGELAUFEN * gesamtTicks)
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    /** Musiziert hat, wer mitgelaufen ist und mindestens die Haelfte der eigenen Zeit ein Instrument hatte. */
    public Set<UUID> musiziert(int gesamtTicks) {
        // nah.get is never null here because mitgelaufen only yields keys of nah. With 600 near
        // ticks, 300 with an instrument suffice.
        return mitgelaufen(gesamtTicks).stream()
                .filter(u -> mitInstrument.getOrDefault(u, 0)
                        >= ANTEIL_MUSIZIERT * nah.get(u))
                .collect(Collectors.toSet());
    }
}
