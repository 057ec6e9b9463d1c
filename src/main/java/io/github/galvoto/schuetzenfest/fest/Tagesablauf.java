package io.github.galvoto.schuetzenfest.fest;

import java.util.OptionalLong;

/**
 * Das Tagesraster des Festablaufs auf der Weltuhr: ein Tag hat {@link #TAG}
 * Ticks, Tick {@code 0} entspricht 6 Uhr. Einige Phasen haben feste Anfangs-
 * oder Endzeiten.
 */
public final class Tagesablauf {
    /** Ticks eines Tages auf der Weltuhr. */
    public static final long TAG = 24000L;
    /** Eine Stunde in Ticks. */
    public static final long STUNDE = TAG / 24;

    /** Ende des Aufbaus (8 Uhr). */
    public static final long AUFBAU_BIS = 2 * STUNDE;
    /** Ende des Antretens, ab hier beginnt der Umzug (9 Uhr). */
    public static final long UMZUG_AB = 3 * STUNDE;
    /** Beginn des Festzeltabends (18 Uhr). */
    public static final long FESTZELT_AB = 12 * STUNDE;
    /** Beginn des Zapfenstreichs (19 Uhr). */
    public static final long ZAPFENSTREICH_AB = 13 * STUNDE;
    /** Ende des Zapfenstreichs (20 Uhr). */
    public static final long ZAPFENSTREICH_BIS = 14 * STUNDE;

    /** Restdauer einer Phase, die erst nach ihrem festen Ende begonnen hat. */
    public static final long KURZ = TAG / 20;
    /** Restdauer des Zapfenstreichs, wenn er erst nach seinem festen Ende begonnen hat. */
    public static final long ZAPFENSTREICH_KURZ = TAG / 10;

    private Tagesablauf() {
    }

    /** Tageszeit (0–23.999; 18.000 = 0:00 Uhr) für einen beliebigen Weltuhr-Zähler. */
    public static long tageszeit(long uhr) {
        // floorMod also handles negative counters: -1000 gives 23000.
        return Math.floorMod(uhr, TAG);
    }

    /** Feste Enden. Nicht jeder Festschritt endet zu einer festen Zeit. */
    public static OptionalLong bis(FestPhase phase) {
        return switch (phase) {
            case AUFBAU -> OptionalLong.of(AUFBAU_BIS);
            // Antreten ends when the Umzug may start.
            case ANTRETEN -> OptionalLong.of(UMZUG_AB);
            case ZAPFENSTREICH -> OptionalLong.of(ZAPFENSTREICH_BIS);
            default -> OptionalLong.empty();
        };
    }

    /** Feste Anfangszeiten. Eine Phase, die daran beginnen soll, muss bis
     * zu dieser Uhrzeit warten. */
    public static OptionalLong ab(FestPhase phase) {
        return switch (phase) {
            case FESTZELT_ABEND -> OptionalLong.of(FESTZELT_AB);
            case ZAPFENSTREICH -> OptionalLong.of(ZAPFENSTREICH_AB);
            default -> OptionalLong.empty();
        };
    }

    /**
     * Weltuhr-Zeitpunkt, ab dem die Phase {@code naechste} beginnen darf.
     * Leeres Ergebnis, falls sie keine feste Anfangszeit hat oder diese
     * am aktuellen Tag schon erreicht ist.
     */
    public static OptionalLong weiterAb(FestPhase naechste, long uhr) {
        OptionalLong ab = ab(naechste);
        // Once the start time has passed on the current day, the phase does not wait until the
        // next day.
        if (ab.isEmpty() || tageszeit(uhr) >= ab.getAsLong()) return OptionalLong.empty();
        // Example: uhr 30000 (time of day 6000) and FESTZELT_ABEND give 24000 + 12000 = 36000.
        return OptionalLong.of(uhr - tageszeit(uhr) + ab.getAsLong());
    }

    /**
     * Geplantes Ende der Phase {@code phase}, die um {@code begonnen}
     * angefangen hat. Leeres Ergebnis für Phasen ohne festes Ende.
     *
     * <p>Beginnt die Phase erst nach ihrem festen Ende, läuft sie noch
     * {@link #KURZ} Ticks, der Zapfenstreich {@link #ZAPFENSTREICH_KURZ}.</p>
     */
    public static OptionalLong ende(FestPhase phase, long begonnen) {
        OptionalLong bis = bis(phase);
        if (bis.isEmpty()) return OptionalLong.empty();
        // Example for AUFBAU: begonnen 49000 (time of day 1000) gives 50000. Begonnen 51000 (time
        // of day 3000) gives geplant 50000, which has passed, so the result is 51000 + 1200 =
        // 52200.
        long geplant = begonnen - tageszeit(begonnen) + bis.getAsLong();
        long kurz = phase == FestPhase.ZAPFENSTREICH ? ZAPFENSTREICH_KURZ : KURZ;
        return OptionalLong.of(begonnen < geplant ? geplant : begonnen + kurz);
    }

    /**
     * Ist es noch vor {@link #UMZUG_AB}, sodass der Umzug warten muss?
     */
    public static boolean umzugWartet(long uhr) {
        return tageszeit(uhr) < UMZUG_AB;
    }
}
