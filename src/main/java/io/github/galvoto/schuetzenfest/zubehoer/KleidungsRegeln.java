package io.github.galvoto.schuetzenfest.zubehoer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Regeln für einen Kleidungsgegenstand, unabhängig von Trinkets.
 */
public interface KleidungsRegeln {

    /**
     * Frei tragbar, für jeden: keine Einschränkung, keine Pflege.
     */
    KleidungsRegeln FREI = new KleidungsRegeln() {};

    /** Darf ich diese Kleidung jetzt anlegen? */
    default boolean darfAnlegen(final ItemStack stack, final LivingEntity traeger) {
        // By default anyone may put the item on, so FREI applies no check.
        return true;
    }

    /** Bleibt sie weiter angelegt? Bei {@code false} wird sie abgenommen. */
    default boolean bleibtAngelegt(final ItemStack stack, final LivingEntity traeger) {
        // By default the item stays on, so the tick never removes a FREI item.
        return true;
    }

    /** Pflege im Tragen, bei jedem Tick der Anbindung. */
    default void pflegen(final ItemStack stack, final LivingEntity traeger) {
    }

    /**
     * Was geschieht, nachdem die Kleidung abgenommen wurde, weil sie nicht angelegt bleiben darf.
     */
    default void entfernt(final ItemStack stack, final LivingEntity traeger) {
    }
}
