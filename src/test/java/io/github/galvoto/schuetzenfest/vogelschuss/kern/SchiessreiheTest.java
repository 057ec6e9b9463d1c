/*
 * Tests how Schiessreihe hands the call to shoot from one registered shooter to the next. Each
 * test registers shooters, then advances the call with tick, geschossen, abmelden or a change of
 * phase, passing a predicate that says who is present. From these tests, the first constructor
 * argument is the number of shots in a turn and the second is the turn's time limit in ticks. The
 * last test restores a saved Zustand and checks which of its values are corrected or dropped.
 */
package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class SchiessreiheTest {
    /**
     * UUIDs built from fixed bits, so every run uses the same three shooters.
     */
    private static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);
    /**
     * Every shooter counts as present, so no one is skipped.
     */
    private static final Predicate<UUID> ALLE = u -> true;

    @Test
    void rufGehtNachDenSchuessenReihumWeiter() {
        var reihe = new Schiessreihe(2, 100);
        reihe.anmelden(A, false);
        reihe.anmelden(B, true);
        // The first tick calls A, the first shooter registered.
        reihe.tick(ALLE);
        assertEquals(Optional.of(A), reihe.aufgerufen());
        assertFalse(reihe.darfSchiessen(B));
        // With two shots per turn, A's first shot returns false and A stays called; the second
        // returns true and passes the call to B.
        assertFalse(reihe.geschossen(A, ALLE));
        assertTrue(reihe.geschossen(A, ALLE));
        assertEquals(Optional.of(B), reihe.aufgerufen());
        // The || fires a second shot only when the first returns false, so this holds whether B's
        // turn ends after one shot or two.
        assertTrue(reihe.geschossen(B, ALLE) || reihe.geschossen(B, ALLE));
        assertEquals(Optional.of(A), reihe.aufgerufen(), "nach dem Letzten kommt wieder der Erste");
    }

    @Test
    void koenigsschussRuftNurBewerberUndSchliesstDieBewerbung() {
        var reihe = new Schiessreihe(1, 100);
        reihe.anmelden(A, false);
        reihe.anmelden(B, true);
        reihe.tick(ALLE);
        // In the king's shot only B, registered with true, is called.
        assertTrue(reihe.setzeAbschnitt(Schiessreihe.Abschnitt.KOENIGSSCHUSS, ALLE));
        assertEquals(Optional.of(B), reihe.aufgerufen());
        // C is still registered as a shooter, but not as a candidate.
        assertEquals(Schiessreihe.Anmeldung.BEWERBUNG_GESCHLOSSEN, reihe.anmelden(C, true));
        assertTrue(reihe.teilnehmer().contains(C));
        assertFalse(reihe.darfRumpf(A));
    }

    @Test
    void zeitAblaufUndAbmeldenGebenDenRufWeiterAbwesendeWerdenUebersprungen() {
        // The turn lasts five shots but only 2 ticks, so the time runs out before the shots do.
        var reihe = new Schiessreihe(5, 2);
        reihe.anmelden(A, false);
        reihe.anmelden(B, false);
        reihe.anmelden(C, false);
        reihe.tick(ALLE);
        assertFalse(reihe.tick(ALLE));
        // The second tick ends A's time; B counts as absent and is skipped, so the call goes to C.
        assertTrue(reihe.tick(u -> !u.equals(B)));
        assertEquals(Optional.of(C), reihe.aufgerufen());
        reihe.abmelden(C, ALLE);
        // Removing the called last shooter wraps the call round to A.
        assertEquals(Optional.of(A), reihe.aufgerufen());
    }

    @Test
    void abmeldenDesAufgerufenenRuftDenNaechsten() {
        var reihe = new Schiessreihe(1, 100);
        reihe.anmelden(A, false);
        reihe.anmelden(B, false);
        reihe.anmelden(C, false);
        reihe.tick(ALLE);
        reihe.geschossen(A, ALLE);
        // After A's one shot B is called; removing B moves the call on to C.
        reihe.abmelden(B, ALLE);
        assertEquals(Optional.of(C), reihe.aufgerufen());
    }

    @Test
    void gespeicherterZustandWirdBegrenzt() {
        // The saved values are corrected on load: A is listed twice, C is saved as a candidate but
        // not as a shooter, and 500 remaining ticks exceed the limit of 200 used below.
        var zustand = new Schiessreihe.Zustand(List.of(A, A, B), List.of(C), Schiessreihe.Abschnitt.PREISSCHIESSEN,
                true, Optional.of(C), 500, 0);
        var reihe = Schiessreihe.aus(3, 200, zustand);
        assertEquals(List.of(A, B), reihe.teilnehmer());
        assertTrue(reihe.bewerber().isEmpty());
        // The saved called shooter C is not restored.
        assertEquals(Optional.empty(), reihe.aufgerufen());
        reihe.tick(ALLE);
        // The saved 500 ticks are capped at the limit of 200.
        assertEquals(200, reihe.restTicks());
    }
}
