package io.github.galvoto.schuetzenfest.gewehr;

import io.github.galvoto.schuetzenfest.schuss.SchussErgebnis;

/**
 * Reine Regeln des Schützengewehrs: Mindestanschlag, Abklingzeiten und
 * Reichweite. Die Schüsse selbst führt das Schützengewehr aus.
 *
 * <h2>Abzug</h2>
 * Gezielt wird, indem der Schütze die Nutzung hält. Erst das Loslassen löst
 * den Schuss aus; wer zu früh loslässt, erhält keinen.
 */
public final class GewehrRegeln {
    private GewehrRegeln() {
    }

    /**
     * Mindestanschlagsdauer in Ticks. Entscheidend ist allein die gehaltene
     * Zeit: erst ab diesem Wert fällt ein Schuss.
     */
    public static final int MIN_ANSCHLAG_TICKS = 10;

    /** Abklingzeit in Ticks nach einem scharfen Schuss. */
    public static final int ABKLINGZEIT_SCHUSS_TICKS = 40;

    /**
     * Abklingzeit in Ticks nach einem nicht scharfen Ergebnis (Klick).
     * Kurz genug, dass man bald erneut ansetzen kann.
     */
    public static final int ABKLINGZEIT_KLICK_TICKS = 10;

    /** Reichweite eines Schusses in Blöcken. */
    public static final double REICHWEITE = 64.0;

    /**
     * Nutzungsdauer des Gewehrs in Ticks. Bewusst lang, damit nie die
     * Nutzungsdauer das Halten begrenzt, sondern der Spieler selbst über den
     * Schuss entscheidet.
     */
    public static final int MAX_ANSCHLAG_TICKS = 72000;

    /** Ergebnis der Prüfung beim Loslassen. */
    public enum Abzug {
        ZU_FRUEH,
        FEUER;
    }

    /**
     * Entscheidet den Abzug aus der gemessenen Anschlagszeit.
     *
     * <p>Ab {@link #MIN_ANSCHLAG_TICKS} Ticks wird gefeuert, darunter ist es
     * zu früh.
     */
    public static Abzug abzug(int anschlagTicks) {
        // The bound is inclusive: exactly 10 ticks fires, 9 ticks is too early.
        return anschlagTicks >= MIN_ANSCHLAG_TICKS ? Abzug.FEUER : Abzug.ZU_FRUEH;
    }

    /**
     * Rekonstruiert die gehaltene Zeit aus der restlichen Nutzungsdauer.
     *
     * <p>Die Differenz zur vollen Nutzungsdauer von {@code 72000} Ticks ist
     * die Anschlagszeit; sie wird nie negativ.
     */
    public static int anschlagTicks(int verbleibendeTicks) {
        // The game counts the remaining use time down from getUseDuration, which is 72000 here.
        // Released at 71990 remaining gives 10 ticks held. The max keeps a remaining value above
        // 72000 from producing a negative time.
        return Math.max(0, GewehrRegeln.MAX_ANSCHLAG_TICKS - verbleibendeTicks);
    }

    /**
     * Bestimmt, wie lange das Gewehr nach einem Versuch gesperrt bleibt.
     *
     * <p>Scharfe Schüsse sperren 40 Ticks, alle anderen Ergebnisse 10 Ticks.
     */
    public static int abklingzeit(SchussErgebnis.Art art) {
        // Every non-live result gets the short lock, including NICHT_FREIGEGEBEN after a failed
        // evaluation.
        return art.scharf() ? ABKLINGZEIT_SCHUSS_TICKS : ABKLINGZEIT_KLICK_TICKS;
    }
}
