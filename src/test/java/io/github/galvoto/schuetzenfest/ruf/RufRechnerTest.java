/*
 * Checks RufRechner's rules: gesamt combines an own value, a village value and a hero flag; preis
 * changes a price by reputation tier; two checks gate the king's shot and a house ban by tier.
 */
package io.github.galvoto.schuetzenfest.ruf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RufRechnerTest {

    @Test
    void gesamtbildHalbiertDenDorfrufBegrenztIhnUndBleibtImRahmen() {
        // The village value counts half and at most 25: 30 gives 15 and 70 gives 35, cut to 25.
        // The hero flag adds 15.
        assertEquals(15, RufRechner.gesamt(0, 30, false));
        assertEquals(25, RufRechner.gesamt(0, 70, false));
        assertEquals(30, RufRechner.gesamt(0, 30, true), "Held des Dorfes +15");
        // 90 with both bonuses would pass 100 and is held there; -100 with a negative village
        // value stays at -100.
        assertEquals(100, RufRechner.gesamt(90, 30, true));
        assertEquals(-100, RufRechner.gesamt(-100, -70, false));
    }

    @Test
    void aufschlaegeRundenAufNachlaesseAbNieUnterEins() {
        // Surcharges round up and discounts round down. 10 becomes 13 for SCHLECHT and 7 for
        // GEEHRT, and GUT leaves it unchanged.
        assertEquals(13, RufRechner.preis(10, RufStufe.SCHLECHT));
        assertEquals(10, RufRechner.preis(10, RufStufe.GUT));
        assertEquals(7, RufRechner.preis(10, RufStufe.GEEHRT));
        // A discount never takes a price of 1 below 1, while 0 stays 0 even for VERRUFEN.
        assertEquals(1, RufRechner.preis(1, RufStufe.GEEHRT));
        assertEquals(0, RufRechner.preis(0, RufStufe.VERRUFEN));
    }

    @Test
    void koenigsschussAbGutHausverbotNurBeiVerrufen() {
        // The king's shot needs at least GUT, so NEUTRAL is refused; only VERRUFEN brings a house
        // ban, SCHLECHT does not.
        assertFalse(RufRechner.darfKoenigsschuss(RufStufe.NEUTRAL));
        assertTrue(RufRechner.darfKoenigsschuss(RufStufe.GUT));
        assertTrue(RufRechner.hausverbot(RufStufe.VERRUFEN));
        assertFalse(RufRechner.hausverbot(RufStufe.SCHLECHT));
    }
}
