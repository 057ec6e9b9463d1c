package io.github.galvoto.schuetzenfest.dorf;

import java.util.OptionalLong;
import java.util.random.RandomGenerator;

/**
 * Wann feiert das Dorf seine Feste?
 *
 * <p>Der Kalender hat drei Werte: den <em>Takt</em> (nach so vielen Tagen ist wieder Fest), die
 * <em>Dauer</em> (mindestens ein Tag und kürzer als der Takt) und die <em>Streuung</em> (um so viele
 * Tage darf ein Termin abweichen).</p>
 */
public record Festkalender(int takt, int dauer, int streuung) {

    /**
     * Ticks in one Minecraft day.
     */
    public static final long TICKS_JE_TAG = 24_000L;

    /** Der Kalender, wenn nichts anderes eingestellt ist. */
    public static final Festkalender STANDARD = new Festkalender(10, 4, 2);

    public Festkalender {
        // takt must exceed dauer so the next fest can fall after the current one ends; STANDARD
        // (10, 4, 2) passes.
        if (dauer < 1 || takt <= dauer || streuung < 0) throw new IllegalArgumentException(
                "Ungültiger Festkalender: takt=" + takt + " dauer=" + dauer + " streuung=" + streuung);
    }

    // =================================================================== die Tage

    /**
     * Der Spieltag zur Uhrzeit, gezählt ab 0.
     * <p>Die Division rundet <em>immer ab</em>, auch bei negativen Zeiten.</p>
     */
    public static long spieltag(long uhrzeitTicks) {
        // E.g. -1 gives day -1, not 0; 23999 gives 0, 24000 gives 1.
        return Math.floorDiv(uhrzeitTicks, TICKS_JE_TAG);
    }

    /**
     * Der erste Termin: frühestens morgen, um bis zu {@code streuung} Tage später.
     */
    public long ersterTermin(long heute, RandomGenerator zufall) {
        // E.g. heute 5, streuung 2 gives day 6, 7 or 8.
        return heute + 1 + zufall.nextInt(streuung + 1);
    }

    /**
     * Wann ist das nächste Fest?
     *
     * <p>Einen Takt nach dem Festbeginn, um die Streuung verschoben; nie vor dem Ende des
     * Festes und nie vor morgen.</p>
     */
    public long naechsterTermin(long festBeginn, long heute, RandomGenerator zufall) {
        // With streuung 0 no random number is drawn.
        long abweichung = streuung == 0
                ? 0L : zufall.nextInt(-streuung, streuung + 1);
        long termin = festBeginn + takt + abweichung;
        // E.g. festBeginn 20, takt 10, streuung 2: 28 to 32. A termin below 24 (end of dauer 4) or
        // below heute + 1 is raised; with heute 35 it becomes 36.
        return Math.max(Math.max(termin, festBeginn + dauer), heute + 1);
    }

    /**
     * Zieht den Termin auf morgen vor, wenn er später liegt; sonst nichts.
     */
    public static OptionalLong vorziehen(long termin, long heute) {
        long morgen = heute + 1;
        // Only ever moves earlier; a date already tomorrow or past gives empty.
        return termin > morgen ? OptionalLong.of(morgen) : OptionalLong.empty();
    }

    /** Tage bis zum Fest, nie negativ. */
    public static long tageBis(long termin, long heute) {
        return Math.max(0, termin - heute);
    }

    /**
     * Ist das Fest morgen?
     */
    public static boolean istVorabend(long termin, long heute) {
        // True only for exactly one day ahead; today or past is false.
        return termin - heute == 1;
    }

    // =================================================================== Uhr

    /** Was die Uhr seit dem letzten Prüfen getan hat. */
    public enum Wechsel {
        /** Noch kein Tag gemerkt. */
        ERSTE_PRUEFUNG,
        /** Derselbe Tag. */
        GLEICHER_TAG,
        /** Ein späterer Tag ist gekommen. */
        NEUER_TAG,
        /** Die Uhr lief <em>zurück</em>, etwa durch `/time set` auf einen früheren Tag. */
        ZURUECK
    }

    /**
     * Vergleicht den zuletzt geprüften Tag mit heute; {@link Long#MIN_VALUE} heißt: noch nie geprüft.
     */
    public static Wechsel wechsel(long letzterTag, long heute) {
        // The sentinel is checked first so it is never compared as a real day.
        if (letzterTag == Long.MIN_VALUE) return Wechsel.ERSTE_PRUEFUNG;
        if (heute == letzterTag) return Wechsel.GLEICHER_TAG;
        return heute > letzterTag ? Wechsel.NEUER_TAG : Wechsel.ZURUECK;
    }

    /** Ist der Termin erreicht? */
    public static boolean istFaellig(long termin, long heute) {
        return termin <= heute;
    }
}
