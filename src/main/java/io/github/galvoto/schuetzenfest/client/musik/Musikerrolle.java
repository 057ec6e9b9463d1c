package io.github.galvoto.schuetzenfest.client.musik;

import io.github.galvoto.schuetzenfest.fest.FestInhalte;
import io.github.galvoto.schuetzenfest.musik.InstrumentItem;

import java.util.Locale;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Wer im Spielmannszug spielt, in welcher Haltung.
 *
 * <p>Die Rolle kommt aus dem Instrument in der Hand des Dorfbewohners; sie steuert, welches der
 * gemeinsamen Armpaare er nimmt, welche Farbteile er einfärbt und wie er sich dazu bewegt.
 */
public enum Musikerrolle {
    KLEINE_TROMMEL,
    GROSSE_TROMMEL,
    BECKEN,
    QUERFLOETE,
    LYRA,
    TROMPETE,
    KLARINETTE,
    HORN,
    POSAUNE,
    TUBA,
    PAUKE,
    TAMBOURSTAB,
    TAKTSTOCK;

    /** Der Name der Rolle in Kleinbuchstaben, wie er für die Teile im Modell verwendet wird. */
    public String teil() {
        // Locale.ROOT keeps the lower-casing independent of the user's locale, such as the Turkish
        // dotless i.
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Welche Rolle der Dorfbewohner hat — oder {@code null}, wenn er nichts Passendes hält.
     *
     * @param stack was er in der Hand hält
     */
    public static @Nullable Musikerrolle von(ItemStack stack) {
        if (stack.getItem() instanceof InstrumentItem instrument) {
            // Every instrument voice needs a constant with exactly the same name here, or valueOf
            // throws IllegalArgumentException.
            return Musikerrolle.valueOf(instrument.stimme().name());
        }
        // Checked only after instruments. Any other item gives null.
        if (stack.is(FestInhalte.TAMBOURMAJORSTAB)) {
            return TAMBOURSTAB;
        }
        if (stack.is(FestInhalte.TAKTSTOCK)) {
            return TAKTSTOCK;
        }
        return null;
    }
}
