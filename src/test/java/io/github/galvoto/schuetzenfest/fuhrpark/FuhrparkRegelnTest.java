/*
 * Pins the vehicle park rules: which vehicles make up the park, where they stand in a row, which
 * kinds stay in which phase, and at what height one is set down.
 */
package io.github.galvoto.schuetzenfest.fuhrpark;

import static io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class FuhrparkRegelnTest {

    @Test
    void jeArtHoechstensDreiKofferanhaengerAbVierBudenWohnwagenNurMitSchaustellern() {
        // With true, 2 and 5, the park has one tractor-trailer, two low-loaders, three showman
        // lorries, one box trailer and three caravans. With false, 0 and 1, it has one showman
        // lorry and three caravans.
        assertEquals(List.of(SATTELZUG_ZELTBAU, TIEFLADER, TIEFLADER, SCHAUSTELLER_LKW, SCHAUSTELLER_LKW,
                SCHAUSTELLER_LKW, KOFFERANHAENGER, WOHNWAGEN, WOHNWAGEN, WOHNWAGEN), FuhrparkRegeln.aufstellung(true, 2, 5));
        assertEquals(List.of(SCHAUSTELLER_LKW, WOHNWAGEN, WOHNWAGEN, WOHNWAGEN), FuhrparkRegeln.aufstellung(false, 0, 1));
        // Starting at 10, the x positions come out at 12, 16, 23 and 27. That is a spacing of 4
        // within each kind and a wider gap of 7 between the low-loaders and the caravans.
        var plaetze = FuhrparkRegeln.stellplaetze(List.of(TIEFLADER, TIEFLADER, WOHNWAGEN, WOHNWAGEN), 10, 0);
        assertEquals(List.of(12, 16, 23, 27), plaetze.stream().map(FuhrparkRegeln.Stellplatz::x).toList());
    }

    @Test
    void wohnwagenBleibenBisZumAbbauAlleAnderenBisZumAufbauende() {
        // A low-loader leaves once the third flag is true. A caravan leaves only when the second
        // and third flags are both true, and with a false first flag it is gone at once.
        assertTrue(FuhrparkRegeln.bleibt(TIEFLADER, true, false, false));
        assertFalse(FuhrparkRegeln.bleibt(TIEFLADER, true, false, true));
        assertTrue(FuhrparkRegeln.bleibt(WOHNWAGEN, true, false, true));
        assertTrue(FuhrparkRegeln.bleibt(WOHNWAGEN, true, true, false));
        assertFalse(FuhrparkRegeln.bleibt(WOHNWAGEN, true, true, true));
        assertFalse(FuhrparkRegeln.bleibt(WOHNWAGEN, false, false, false));
    }

    @Test
    void absetzenAufTieferenBodenOderEineStufeHoeherSonstAufDemParkplatz() {
        // From 64, lower ground at 60 and ground one step higher at 65 are taken. Ground two
        // higher at 66, or UNGELADEN, falls back to 64.
        assertEquals(60, FuhrparkRegeln.absetzen(64, 60));
        assertEquals(65, FuhrparkRegeln.absetzen(64, 65));
        assertEquals(64, FuhrparkRegeln.absetzen(64, 66));
        assertEquals(64, FuhrparkRegeln.absetzen(64, FuhrparkRegeln.UNGELADEN));
    }
}
