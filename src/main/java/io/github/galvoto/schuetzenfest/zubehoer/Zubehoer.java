package io.github.galvoto.schuetzenfest.zubehoer;

import io.github.galvoto.schuetzenfest.kleidung.KleidungsItems;
import io.github.galvoto.schuetzenfest.kleidung.VereinsKleidungItem;
import io.github.galvoto.schuetzenfest.koenig.Koenigswuerde;
import io.github.galvoto.schuetzenfest.zubehoer.trinkets.TrinketsAnbindung;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Fassade der Zubehoer-API: jeder Kleidungsgegenstand bekommt hier seine Regeln.
 */
public final class Zubehoer {

    /** Die Anbindung an Trinkets. */
    private static final ZubehoerAnbindung ANBINDUNG = new TrinketsAnbindung();

    /**
     * Static facade only, never instantiated.
     */
    private Zubehoer() {
    }

    /** Die Anbindung, über die auf die getragene Kleidung zugegriffen wird. */
    public static ZubehoerAnbindung anbindung() {
        return ANBINDUNG;
    }

    /**
     * Bindet die Kleidungsgegenstände ein. Erben sie von {@link VereinsKleidungItem}, werden
     * sie im Tragen gefärbt; alle anderen sind frei tragbar.
     */
    public static void register() {
        // This loop must run before the chain's rules are set below, or it would replace them with
        // its own.
        for (final Item item : KleidungsItems.alle().values()) {
            if (item instanceof final VereinsKleidungItem farbig) {
                // Only pflegen is overridden, so these items can always be put on and never leave
                // on their own.
                ANBINDUNG.regelnFestlegen(item, new KleidungsRegeln() {
                    @Override
                    public void pflegen(final ItemStack stack, final LivingEntity traeger) {
                        // Runs on every server tick while worn, so einfaerben is applied again and
                        // again to the same stack.
                        farbig.einfaerben(stack);
                    }
                });
            } else {
                ANBINDUNG.regelnFestlegen(item, KleidungsRegeln.FREI);
            }
        }

        // Die Königskette bekommt ihre eigenen Regeln und überschreibt die obigen.
        ANBINDUNG.regelnFestlegen(KleidungsItems.KOENIGSKETTE, Koenigswuerde.KETTEN_REGELN);
    }
}
