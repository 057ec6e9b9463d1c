/*
 * Provides two mod-internal events built with Fabric's array-backed event factory. Each invoker
 * loops over the registered listeners and passes the same arguments to each in turn. LUKAS_GEHAUEN
 * carries a player, a BlockPos and an int, and RUNDE_GESCHOSSEN carries a player and two ints.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Mod-interne Kirmes-Ereignisse.
 */
public final class KirmesEvents {

    /**
     * With no listeners registered the loop body never runs, so invoking the event does nothing.
     */
    public static final Event<LukasGehauen> LUKAS_GEHAUEN = EventFactory.createArrayBacked(
        LukasGehauen.class,
        hoerer -> (spieler, amboss, kraft) -> {
            for (LukasGehauen h : hoerer) h.gehauen(spieler, amboss, kraft);
        }
    );

    public static final Event<RundeGeschossen> RUNDE_GESCHOSSEN = EventFactory.createArrayBacked(
        RundeGeschossen.class,
        hoerer -> (spieler, treffer, schuss) -> {
            for (RundeGeschossen h : hoerer) h.geschossen(spieler, treffer, schuss);
        }
    );

    private KirmesEvents() {
    }

    @FunctionalInterface
    public interface LukasGehauen {
        void gehauen(ServerPlayer spieler, BlockPos amboss, int kraft);
    }

    @FunctionalInterface
    public interface RundeGeschossen {
        void geschossen(ServerPlayer spieler, int treffer, int schuss);
    }
}
