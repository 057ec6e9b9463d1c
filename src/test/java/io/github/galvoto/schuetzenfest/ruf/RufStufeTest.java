/*
 * Pins RufStufe.von to its level boundaries: -40 gives VERRUFEN, -39 to -10 SCHLECHT, -9 to 9
 * NEUTRAL, 10 to 39 GUT and 40 GEEHRT, and Integer.MIN_VALUE must still come out as VERRUFEN.
 */
package io.github.galvoto.schuetzenfest.ruf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RufStufeTest {

    @Test
    void stufenGrenzenLiegenBeiMinus40Minus10Plus10Und40() {
        assertEquals(RufStufe.VERRUFEN, RufStufe.von(-40));
        assertEquals(RufStufe.SCHLECHT, RufStufe.von(-39));
        assertEquals(RufStufe.SCHLECHT, RufStufe.von(-10));
        assertEquals(RufStufe.NEUTRAL, RufStufe.von(-9));
        assertEquals(RufStufe.NEUTRAL, RufStufe.von(9));
        assertEquals(RufStufe.GUT, RufStufe.von(10));
        assertEquals(RufStufe.GUT, RufStufe.von(39));
        assertEquals(RufStufe.GEEHRT, RufStufe.von(40));
        assertEquals(RufStufe.VERRUFEN, RufStufe.von(Integer.MIN_VALUE));
    }
}
