package io.github.galvoto.schuetzenfest.festplatz;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

/**
 * Events des Festplatzes, auf die andere Mods lauschen können.
 */
public final class FestplatzEvents {

    private FestplatzEvents() {
    }

    /** {@code spieler} hat gerade {@code sorte} getrunken. */
    @FunctionalInterface
    public interface GetraenkGetrunken {
        void getrunken(ServerPlayer spieler, Getraenk sorte);
    }

    /**
     * Calls every listener in registration order. There is no result, so no listener can cancel.
     * An exception from one listener stops the ones after it.
     */
    public static final Event<GetraenkGetrunken> GETRAENK_GETRUNKEN = EventFactory.createArrayBacked(
        GetraenkGetrunken.class,
        listeners -> (spieler, sorte) -> {
            for (GetraenkGetrunken listener : listeners) {
                listener.getrunken(spieler, sorte);
            }
        }
    );
}
