/*
 * Pins the rules of Bauablauf: the days when setup may start or the fest counts as over, the build
 * tick rate and helper counts derived from the remaining work time, which role is responsible for
 * an object and section and who may help, and the order in which a Bauplan's blocks are built.
 * Each test calls the static rules directly with chosen numbers.
 */
package io.github.galvoto.schuetzenfest.festaufbau;

import static io.github.galvoto.schuetzenfest.festaufbau.Bauablauf.Rolle.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.festaufbau.Bauablauf.Abschnitt;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan.Art;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan.Pos;

import java.util.List;

import org.junit.jupiter.api.Test;

class BauablaufTest {

    @Test
    void aufbauAbZweiTagenVorDemTerminAbbauNachDemFest() {
        // With the date on day 10, setup is allowed on day 8, not on day 7 or 11; a third argument
        // of true allows it even with no date.
        assertFalse(Bauablauf.aufbauzeit(10, 7, false));
        assertTrue(Bauablauf.aufbauzeit(10, 8, false));
        assertFalse(Bauablauf.aufbauzeit(10, 11, false));
        assertFalse(Bauablauf.aufbauzeit(Long.MAX_VALUE, 0, false), "ohne Termin nie");
        assertTrue(Bauablauf.aufbauzeit(Long.MAX_VALUE, 0, true));
        // Day 13 is three days past date 10, the span given as last argument, so the fest is over.
        assertTrue(Bauablauf.festVorbei(10, 13, false, 0, 3));
        assertFalse(Bauablauf.festVorbei(10, 12, false, 12, 3));
        assertTrue(Bauablauf.festVorbei(10, 11, false, 13, 3), "naechster Termin liegt nicht davor");
        // Long.MIN_VALUE as the date never counts as over, even on day 20.
        assertFalse(Bauablauf.festVorbei(Long.MIN_VALUE, 20, false, 0, 3));
    }

    @Test
    void taktUndHelferzahlenRichtenSichNachDerRestarbeitszeit() {
        // The tick rate depends on remaining work time and work left: 1 block over 12_000 gives
        // 20, 100_000 blocks give 4.
        assertEquals(14, Bauablauf.takt(20_000, 1000, 2));
        assertEquals(20, Bauablauf.takt(12_000, 1, 1));
        assertEquals(4, Bauablauf.takt(12_000, 100_000, 1));
        // A day time of 24_000 + 13_000 leaves 12_000, less than the 18_000 at time 6000, and
        // equal days leave 0.
        assertEquals(18_000, Bauablauf.restArbeitszeit(12, 10, 6000));
        assertEquals(12_000, Bauablauf.restArbeitszeit(12, 10, 24_000 + 13_000));
        assertEquals(0, Bauablauf.restArbeitszeit(10, 10, 0));
        // With 900 work left in 12_000, 2 extra helpers are asked for, none once 5 are present;
        // the huge case stops at 10.
        assertEquals(2, Bauablauf.aushelfer(12_000, 900, 0));
        assertEquals(0, Bauablauf.aushelfer(12_000, 900, 5));
        assertEquals(10, Bauablauf.aushelfer(100, 100_000, 0));
        // For the same huge case firmenArbeiter gives 12, and wirksam passes 5 Zeltbauer through
        // as 5 when the last argument is 0.
        assertEquals(12, Bauablauf.firmenArbeiter(100, 100_000));
        assertEquals(5, Bauablauf.wirksam(ZELTBAUER, 5, 0));
    }

    @Test
    void schuetzenHaengenAufZeltbauerBauenDasZeltAndereHelfenNurOhneZustaendige() {
        // Maie poles and the festzelt belong to the Schützen in every section; a bierwagen's
        // HUELLE belongs to the Zeltbauer, a riesenrad's hanging parts to the Schausteller.
        assertEquals(SCHUETZEN, Bauablauf.zustaendig("maie_2", Abschnitt.HUELLE));
        assertEquals(SCHUETZEN, Bauablauf.zustaendig("festzelt", Abschnitt.KETTEN));
        assertEquals(ZELTBAUER, Bauablauf.zustaendig("bierwagen", Abschnitt.HUELLE));
        assertEquals(SCHAUSTELLER, Bauablauf.zustaendig("riesenrad", Abschnitt.HAENGEND));
        // The third argument tells whether the responsible role is present: Schausteller may help
        // the Zeltbauer only when it is false, while Schützen may help the Schausteller even when
        // it is true.
        assertFalse(Bauablauf.darf(SCHAUSTELLER, ZELTBAUER, true));
        assertTrue(Bauablauf.darf(SCHAUSTELLER, ZELTBAUER, false));
        assertTrue(Bauablauf.darf(SCHUETZEN, SCHAUSTELLER, true));
    }

    @Test
    void reihenfolgeNachAbschnittDannVonUntenNachOben() {
        // A 2 by 3 by 1 plan with two side walls, a bench and a lantern at heights 0 to 2.
        var plan = new Bauplan(2, 3, 1);
        plan.setze(0, 2, 0, Art.LATERNE);
        plan.setze(1, 1, 0, Art.SEITENWAND);
        plan.setze(0, 0, 0, Art.BIERBANK);
        plan.setze(1, 0, 0, Art.SEITENWAND);
        // bodenUeberall adds a HOLZBODEN at y -1 under each column, and these come first in the
        // order.
        plan.bodenUeberall();
        // Floor first, then the wall section bottom up at x 1, then the bench at y 0 and the
        // lantern at y 2, so the section outranks the height.
        assertEquals(List.of(new Pos(0, -1, 0), new Pos(1, -1, 0), new Pos(1, 0, 0),
                new Pos(1, 1, 0), new Pos(0, 0, 0), new Pos(0, 2, 0)),
                Bauablauf.reihenfolge(plan).stream().map(Bauablauf.Schritt::pos).toList());
        assertEquals(Art.HOLZBODEN, Bauablauf.reihenfolge(plan).getFirst().teil().art());
    }
}
