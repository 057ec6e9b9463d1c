/*
 * Checks the pure rules behind the medic's bill and the collapse roll.
 */
package io.github.galvoto.schuetzenfest.sanitaet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.festplatz.RauschRegeln.Stufe;

import org.junit.jupiter.api.Test;

class SanitaetsRegelnTest {

    @Test
    void rechnungZahltHoechstensFuenfMarkenUndNieNegativ() {
        // abrechnen settles a five-mark bill from the given marks: 3 pays 3 and leaves 2 open, 9
        // pays only 5, and -2 pays 0.
        assertEquals(new SanitaetsRegeln.Rechnung(5, 3), SanitaetsRegeln.abrechnen(3));
        assertEquals(2, SanitaetsRegeln.abrechnen(3).offen());
        assertEquals(new SanitaetsRegeln.Rechnung(5, 5), SanitaetsRegeln.abrechnen(9));
        assertEquals(new SanitaetsRegeln.Rechnung(5, 0), SanitaetsRegeln.abrechnen(-2));
    }

    @Test
    void nurAbsolutBetrunkeneKippenUmMitFuenfProzent() {
        // The roll must be below 0.05; SEHR_BESOFFEN does not collapse even at a roll of 0.0.
        assertTrue(SanitaetsRegeln.kipptUm(Stufe.ABSOLUT, 0.049));
        assertFalse(SanitaetsRegeln.kipptUm(Stufe.ABSOLUT, 0.05));
        assertFalse(SanitaetsRegeln.kipptUm(Stufe.SEHR_BESOFFEN, 0.0));
    }
}
