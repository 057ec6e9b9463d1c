/*
 * Declares the event raised when a village's festival draws near, so other code can register
 * listeners for it.
 */
package io.github.galvoto.schuetzenfest.dorf;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Ereignisse rund um ein Dorf.
 */
public final class DorfEvents {

    private DorfEvents() {}

    /** Wird ausgelöst, wenn das Fest eines Dorfs naht. */
    @FunctionalInterface
    public interface FestNaht {
        void festNaht(MinecraftServer server, Dorf dorf);
    }

    /**
     * The invoker calls each registered listener in turn with the same server and village; with no
     * listeners it does nothing.
     */
    public static final Event<FestNaht> FEST_NAHT = EventFactory.createArrayBacked(FestNaht.class,
            zuhoerer -> (server, dorf) -> {
                for (FestNaht hoerer : zuhoerer) {
                    hoerer.festNaht(server, dorf);
                }
            });
}
