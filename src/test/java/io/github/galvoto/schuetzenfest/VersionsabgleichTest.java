/*
 * Checks Versionsabgleich.kanal: letters are lowercased, plus and space become underscores, and an
 * empty version gives unbekannt.
 */
package io.github.galvoto.schuetzenfest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionsabgleichTest {

    @Test
    void kanalErsetztFremdeZeichenUndKenntLeereVersionen() {
        assertEquals("1.2.0-beta_3", Versionsabgleich.kanal("1.2.0-Beta+3"));
        assertEquals("1.0_a", Versionsabgleich.kanal("1.0 a"));
        assertEquals("unbekannt", Versionsabgleich.kanal(""));
    }
}
