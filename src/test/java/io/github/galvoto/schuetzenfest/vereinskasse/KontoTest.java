/*
 * Tests the club account Konto, whose buchen and anschaffen return the resulting account, or the
 * very same instance when they refuse. Covered are spending only when covered, merging same-day
 * income, keeping the twelve newest entries and buying all missing stands of a plan or none.
 */
package io.github.galvoto.schuetzenfest.vereinskasse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan.Stand;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan.Stellplatz;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class KontoTest {

    @Test
    void ausgabenNurWennGedecktNullbetraegeGarNicht() {
        var konto = Konto.neu(100, Set.of(), 1);
        assertEquals(100, konto.summe(Buchungsart.START));
        // 101 exceeds the balance of 100, and an amount of 0 is refused as well.
        assertSame(konto, konto.buchen(Buchungsart.FREIBIER, 101, 1));
        assertSame(konto, konto.buchen(Buchungsart.SPENDE, 0, 1));
        // Spending exactly the balance is allowed.
        var leer = konto.buchen(Buchungsart.FREIBIER, 100, 1);
        assertEquals(0, leer.stand());
        assertEquals(100, leer.summe(Buchungsart.FREIBIER));
    }

    @Test
    void gleicheEinnahmenEinesTagesStehenAufEinerZeileDieSummeBleibtVoll() {
        var konto = Konto.neu(0, Set.of(), 1)
                .buchen(Buchungsart.FESTUMSATZ, 30, 1)
                .buchen(Buchungsart.FESTUMSATZ, 20, 1);
        assertEquals(List.of(new Konto.Buchung(Buchungsart.FESTUMSATZ, 50, 1)), konto.letzte());
        assertEquals(50, konto.summe(Buchungsart.FESTUMSATZ));
        assertEquals(2, konto.buchen(Buchungsart.FESTUMSATZ, 5, 2).letzte().size(), "neuer Tag, neue Zeile");
        // Built on the one-line account, two equal expenses on the same day add two lines.
        var ausgaben = konto.buchen(Buchungsart.FREIBIER, 5, 1).buchen(Buchungsart.FREIBIER, 5, 1);
        assertEquals(3, ausgaben.letzte().size(), "Ausgaben werden nie zusammengelegt");
    }

    @Test
    void buchungslisteBehaeltDieZwoelfNeuesten() {
        var konto = Konto.neu(0, Set.of(), 0);
        for (int tag = 1; tag <= 14; tag++) {
            konto = konto.buchen(Buchungsart.BEITRAG, tag, tag);
        }
        assertEquals(12, konto.letzte().size());
        // letzte lists the newest first: of 14 entries, days 1 and 2 are dropped.
        assertEquals(14, konto.letzte().getFirst().betrag());
        assertEquals(3, konto.letzte().getLast().betrag());
    }

    @Test
    void anschaffungKauftAlleFehlendenStaendeOderKeinen() {
        var plan = new Festwiesenplan(List.of(new Stellplatz(Stand.KARUSSELL, 0, 0, 0),
                new Stellplatz(Stand.RIESENRAD, 0, 40, 0), new Stellplatz(Stand.FESTZELT, 0, 80, 0)));
        var konto = Konto.neu(50, Set.of(Stand.RIESENRAD), 1);
        // RIESENRAD is owned, and FESTZELT is not expected among the missing stands.
        assertEquals(List.of(Stand.KARUSSELL), konto.fehlend(plan));
        // A negative price counts as no cost.
        assertEquals(0, konto.kosten(plan, s -> -5));
        // 51 is over the 50 balance, so nothing is bought.
        assertSame(konto, konto.anschaffen(plan, s -> 51, 1));
        var gekauft = konto.anschaffen(plan, s -> 30, 1);
        assertEquals(20, gekauft.stand());
        assertEquals(30, gekauft.summe(Buchungsart.ANSCHAFFUNG));
        assertTrue(gekauft.hat(Stand.KARUSSELL));
        // With nothing missing any more, another purchase changes nothing.
        assertSame(gekauft, gekauft.anschaffen(plan, s -> 30, 2));
    }
}
