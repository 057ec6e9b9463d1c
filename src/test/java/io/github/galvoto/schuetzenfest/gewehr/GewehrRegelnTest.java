/*
 * Checks how many ticks the rifle was held, whether that count fires, and the cooldown after each
 * shot result.
 */
package io.github.galvoto.schuetzenfest.gewehr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.galvoto.schuetzenfest.gewehr.GewehrRegeln.Abzug;
import io.github.galvoto.schuetzenfest.schuss.SchussErgebnis;

import org.junit.jupiter.api.Test;

class GewehrRegelnTest {

    @Test
    void erstAbZehnGehaltenenTicksFaelltDerSchuss() {
        // The held ticks are 72000 minus the argument: 71_990 gives 10, which fires, and 71_991
        // gives 9, which is too early. 72_001 would give -1 and is held at 0.
        assertEquals(10, GewehrRegeln.anschlagTicks(71_990));
        assertEquals(Abzug.FEUER, GewehrRegeln.abzug(GewehrRegeln.anschlagTicks(71_990)));
        assertEquals(Abzug.ZU_FRUEH, GewehrRegeln.abzug(GewehrRegeln.anschlagTicks(71_991)));
        assertEquals(0, GewehrRegeln.anschlagTicks(72_001), "nie negativ");
    }

    @Test
    void scharfeSchuesseSperrenLaengerAlsEinKlick() {
        // A miss blocks the rifle for 40 ticks, a shot without a stand for 10.
        assertEquals(40, GewehrRegeln.abklingzeit(SchussErgebnis.Art.DANEBEN));
        assertEquals(10, GewehrRegeln.abklingzeit(SchussErgebnis.Art.KEIN_STAND));
    }
}
