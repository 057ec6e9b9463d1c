package io.github.galvoto.schuetzenfest.vogelschuss;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Die Änderungen an einer Schießliste.
 */
public final class SchiesslisteEvents {
    @FunctionalInterface
    public interface Geaendert {
        /** Der neue Stand der Reihe am Kasten; {@link Schiessliste.Stand#FREI}, wenn es keine Reihe mehr gibt. */
        void geaendert(ServerLevel level, BlockPos kasten, Schiessliste.Stand stand);
    }

    /**
     * The invoker calls the listeners in the order they registered. With no listeners, invoking
     * does nothing.
     */
    public static final Event<Geaendert> GEAENDERT = EventFactory.createArrayBacked(Geaendert.class, listeners ->
            (level, kasten, stand) -> {
                for (Geaendert listener : listeners) {
                    listener.geaendert(level, kasten, stand);
                }
            });

    private SchiesslisteEvents() {
    }
}
