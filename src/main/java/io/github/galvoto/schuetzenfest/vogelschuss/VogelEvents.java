package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.TrefferErgebnis;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Ereignisse rund um den Holzvogel.
 */
public final class VogelEvents {

    private VogelEvents() {
    }

    /** Ein Schütze hat den Holzvogel getroffen. */
    public static final Event<Getroffen> GETROFFEN =
        EventFactory.createArrayBacked(
            Getroffen.class,
            lauscher -> (schuetze, vogel, treffer) -> {
                // All listeners run in registration order and there is no cancelling. An exception
                // stops the remaining ones.
                for (Getroffen l : lauscher) {
                    l.getroffen(schuetze, vogel, treffer);
                }
            });

    /** Ein Teil ist vom Holzvogel abgefallen. */
    public static final Event<TeilAbgefallen> TEIL_ABGEFALLEN =
        EventFactory.createArrayBacked(
            TeilAbgefallen.class,
            lauscher -> (schuetze, vogel, treffer) -> {
                for (TeilAbgefallen l : lauscher) {
                    l.teilAbgefallen(schuetze, vogel, treffer);
                }
            });

    @FunctionalInterface
    public interface Getroffen {
        void getroffen(ServerPlayer schuetze, HolzvogelEntity vogel, TrefferErgebnis treffer);
    }

    /**
     * Ein Teil ist vom Holzvogel abgefallen. Der Schütze kann ein beliebiges
     * {@link LivingEntity} sein.
     */
    @FunctionalInterface
    public interface TeilAbgefallen {
        /**
         * A part can fall from a shot that no player fired. Listeners that need a player must
         * check the type themselves.
         */
        void teilAbgefallen(LivingEntity schuetze, HolzvogelEntity vogel, TrefferErgebnis treffer);
    }
}
