/*
 * Tests the company count by members, the posts in each unit, the lot that picks a unit, and
 * ordnen, which turns entries into memberships while keeping the ranks of existing holders.
 */
package io.github.galvoto.schuetzenfest.gliederung;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;

class GliederungRegelnTest {

    /**
     * Counts ids upwards from ab, built from i and i times 7919, and returns the first whose lot
     * passes the predicate. The predicate must be satisfiable, or the loop never ends.
     */
    private static UUID mitLos(long ab, IntPredicate los) {
        for (long i = ab; ; i++) {
            UUID id = new UUID(i, i * 7919);
            if (los.test(GliederungRegeln.los(id))) return id;
        }
    }

    @Test
    void kompanienUndStellenWachsenMitDerMitgliederzahl() {
        // One company holds up to 29 members, a second starts at 30, and a third at 60.
        assertEquals(1, GliederungRegeln.kompanien(29));
        assertEquals(2, GliederungRegeln.kompanien(30));
        assertEquals(3, GliederungRegeln.kompanien(60));
        // Company 1 with one member has one captain post. Company 2 with 12 adds two lieutenants.
        // The band with 40 gets only one lieutenant.
        assertEquals(Map.of(Dienstgrad.HAUPTMANN, 1), GliederungRegeln.stellen(Gliederung.KOMPANIE_1, 1));
        assertEquals(Map.of(Dienstgrad.HAUPTMANN, 1, Dienstgrad.LEUTNANT, 2), GliederungRegeln.stellen(Gliederung.KOMPANIE_2, 12));
        assertEquals(Map.of(Dienstgrad.LEUTNANT, 1), GliederungRegeln.stellen(Gliederung.SPIELMANNSZUG, 40));
    }

    @Test
    void losEntscheidetDieGliederungJungschuetzenBleibenUnterSich() {
        // The lot's last two digits choose the unit: below 20 the band, 20 to 29 the sport
        // shooters. From 30 it is a company chosen by the hundreds digit modulo 3, where 2 means
        // the third company.
        var spielmann = mitLos(1, l -> l % 100 < 20);
        var sport = mitLos(1, l -> l % 100 >= 20 && l % 100 < 30);
        var kompanie = mitLos(1, l -> l % 100 >= 30 && (l / 100) % 3 == 2);
        assertEquals(Gliederung.SPIELMANNSZUG, GliederungRegeln.gliederung(spielmann, 3, false));
        assertEquals(Gliederung.SPORTSCHUETZEN, GliederungRegeln.gliederung(sport, 3, false));
        assertEquals(Gliederung.KOMPANIE_3, GliederungRegeln.gliederung(kompanie, 3, false));
        // With only one company, the same lot falls back to company 1. The true flag sends even a
        // band lot to the young shooters.
        assertEquals(Gliederung.KOMPANIE_1, GliederungRegeln.gliederung(kompanie, 1, false));
        assertEquals(Gliederung.JUNGSCHUETZEN, GliederungRegeln.gliederung(spielmann, 3, true));
    }

    @Test
    void ordnenLaesstInhabernIhrenRangUndLostKompanienBeiNeuerZahlNeu() {
        // b is the first id from 1 and c the first after b. a is searched from 100 with a lot
        // above both, and d from 1_000_000 with a company lot.
        var b = mitLos(1, l -> true);
        var c = mitLos(b.getMostSignificantBits() + 1, l -> true);
        int hoechstes = Math.max(GliederungRegeln.los(b), GliederungRegeln.los(c));
        var a = mitLos(100, l -> l > hoechstes);
        var d = mitLos(1_000_000, l -> l % 100 >= 30);
        var sport = Optional.of(new Mitgliedschaft(Gliederung.SPORTSCHUETZEN, Dienstgrad.SCHUETZE, 1));
        var ergebnis = GliederungRegeln.ordnen(List.of(
                new GliederungRegeln.Eintrag(a, false, Optional.of(new Mitgliedschaft(Gliederung.SPORTSCHUETZEN, Dienstgrad.LEUTNANT, 1))),
                new GliederungRegeln.Eintrag(b, false, sport),
                new GliederungRegeln.Eintrag(c, false, sport),
                new GliederungRegeln.Eintrag(d, false, Optional.of(new Mitgliedschaft(Gliederung.KOMPANIE_2, Dienstgrad.SCHUETZE, 2)))));
        // a keeps its lieutenant post in the sport shooters, and b and c stay Schütze. d is drawn
        // again into company 1 as its captain, with the third field going from 2 to 1.
        assertEquals(new Mitgliedschaft(Gliederung.SPORTSCHUETZEN, Dienstgrad.LEUTNANT, 1), ergebnis.get(a));
        assertEquals(Dienstgrad.SCHUETZE, ergebnis.get(b).dienstgrad());
        assertEquals(Dienstgrad.SCHUETZE, ergebnis.get(c).dienstgrad());
        assertEquals(new Mitgliedschaft(Gliederung.KOMPANIE_1, Dienstgrad.HAUPTMANN, 1), ergebnis.get(d));
    }
}
