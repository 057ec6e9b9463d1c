package io.github.galvoto.schuetzenfest.kirche;

/**
 * Die Uhrzeit, die Turmuhr und Glocken teilen.
 *
 * Das Ziffernblatt hat 12 Stellungen für beide Zeiger. Eine Stunde sind
 * 1000 Ticks. Der Angelus läutet morgens 6, mittags 12 und abends 18 Uhr.
 */
public final class Kirchenuhrzeit {

    /** Ein Tag hat 24 Stunden à 1000 Ticks. */
    public static final long TAG = 24000L;
    /** Ziffernblattstellungen und Stundenschläge je Umlauf. */
    public static final int STELLUNGEN = 12;

    private Kirchenuhrzeit() {
    }

    /** Minuten seit Mitternacht. */
    public static int minuten(long uhr) {
        // floorMod keeps negative clock values inside one day.
        long tick = Math.floorMod(uhr, TAG);
        // Tick 0 ist 6 Uhr morgens.
        return (int) ((tick * 1440 / TAG + 6 * 60) % (24 * 60));
    }

    /** Stundenzeigerstellung 0–11 — alle 12 Stunden zurück auf 0. */
    public static int stundenzeiger(int minuten) {
        return (minuten / 60) % STELLUNGEN;
    }

    /** Minutenzeigerstellung 0–11 — alle 5 Minuten ein Ruck. */
    public static int minutenzeiger(int minuten) {
        return (minuten % 60) / 5;
    }

    /** Stundenschläge — Mitternacht schlägt zwölf, nicht null. */
    public static int schlaege(int minuten) {
        int stunde = (minuten / 60) % STELLUNGEN;
        // Hour 0 and hour 12 both strike twelve.
        return stunde == 0 ? STELLUNGEN : stunde;
    }

    public static boolean angelus(int minuten) {
        // Unlike the hands, this uses the 24-hour value, so 18 is evening and 6 is morning.
        int stunde = minuten / 60;
        return stunde == 6 || stunde == 12 || stunde == 18;
    }

    /** Volle Stunde erreicht — nur beim Wechsel auf 0, einmal pro Stunde. */
    public static boolean volleStunde(int minutenzeigerVorher, int minutenzeigerJetzt) {
        // Fires only on entering position 0. If the stored position was already 0 (for example the
        // default after placing), no hour is struck.
        return minutenzeigerJetzt == 0 && minutenzeigerVorher != 0;
    }
}
