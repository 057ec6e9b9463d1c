package io.github.galvoto.schuetzenfest.festbesuch;

import io.github.galvoto.schuetzenfest.fest.FestPhase;

/**
 * Wann ist Besuchszeit?
 *
 * <p>Reine Arithmetik über der Tageszeit: dürfen Gäste noch anreisen, müssen
 * sie schon heimgehen?
 */
public final class Besuchszeit {

    /** Bis zu dieser Tageszeit reisen Gäste an. */
    public static final long ANREISE_BIS = 11000;

    /** Bis zu dieser Tageszeit reisen Gäste an Partyabenden an. */
    public static final long ANREISE_BIS_PARTY = 17000;

    /** Ab dieser Tageszeit gehen Gäste heim. */
    public static final long HEIMWEG_AB = 13000;

    /** Ab dieser Tageszeit gehen Gäste an Partyabenden heim. */
    public static final long HEIMWEG_AB_PARTY = 20000;

    /** Ein Tag auf der Uhr. */
    public static final long TAG = 24_000L;

    private Besuchszeit() {
    }

    /** Die Uhr innerhalb des Tages, losgelöst vom Tageszähler. */
    public static long tageszeit(long uhr) {
        // floorMod keeps negative clocks inside one day. For example, -1000 becomes 23000 and
        // 25000 becomes 1000.
        return Math.floorMod(uhr, TAG);
    }

    /** Ist in dieser Phase Partyabend? */
    public static boolean party(FestPhase phase) {
        // Only these two phases count as a party evening.
        return phase == FestPhase.FESTZELT_ABEND || phase == FestPhase.ZAPFENSTREICH;
    }

    /** Dürfen zu dieser Tageszeit noch Gäste anreisen? */
    public static boolean anreisen(FestPhase phase, long tageszeit) {
        // tageszeit must already be reduced with tageszeit(). Between 11000 and 13000, or 17000
        // and 20000 on party evenings, guests neither arrive nor leave.
        return tageszeit < (party(phase) ? ANREISE_BIS_PARTY : ANREISE_BIS);
    }

    /** Muss jetzt Feierabend sein? */
    public static boolean heimgehen(FestPhase phase, long tageszeit) {
        return tageszeit >= (party(phase) ? HEIMWEG_AB_PARTY : HEIMWEG_AB);
    }
}
