/*
 * Declares the events Umzug fires during a march: start, stopping and resuming at halts, arrival,
 * and abort. Each array-backed invoker calls the registered listeners in registration order. Umzug
 * runs each call through melden, which logs a RuntimeException so the march continues, but
 * listeners after the failing one in the loop are not called.
 */
package io.github.galvoto.schuetzenfest.umzug;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Was der Festumzug meldet.
 */
public final class UmzugEvents {

    /** Der Marsch ist auf einer Route gestartet. */
    public static final Event<Start> START = EventFactory.createArrayBacked(Start.class,
            listeners -> (level, route) -> {
                for (Start l : listeners) {
                    l.gestartet(level, route);
                }
            });

    /**
     * Fired only when the column switches from marching to a halt, not on every tick it stands,
     * with the head's position at that moment.
     */
    public static final Event<Halt> HALT = EventFactory.createArrayBacked(Halt.class,
            listeners -> (level, position) -> {
                for (Halt l : listeners) {
                    l.haelt(level, position);
                }
            });

    public static final Event<Weiter> WEITER = EventFactory.createArrayBacked(Weiter.class,
            listeners -> (level, position) -> {
                for (Weiter l : listeners) {
                    l.weiter(level, position);
                }
            });

    /**
     * Fired after medals are awarded and registered players are removed, when laufend is already
     * null.
     */
    public static final Event<Ziel> ZIEL = EventFactory.createArrayBacked(Ziel.class,
            listeners -> (level, position) -> {
                for (Ziel l : listeners) {
                    l.angekommen(level, position);
                }
            });

    /**
     * Der Marsch wurde abgebrochen, ohne am Ziel anzukommen.
     * Gegenstück zu {@link #ZIEL}: dabei werden keine Orden vergeben.
     */
    public static final Event<Abgebrochen> ABGEBROCHEN =
            EventFactory.createArrayBacked(Abgebrochen.class,
                    listeners -> server -> {
                        for (Abgebrochen l : listeners) {
                            l.abgebrochen(server);
                        }
                    });

    private UmzugEvents() {
    }

    /**
     * Runs before the column is set up; Umzug checks afterwards whether a listener ended or
     * replaced the march.
     */
    @FunctionalInterface
    public interface Start {
        void gestartet(ServerLevel level, Route route);
    }

    @FunctionalInterface
    public interface Halt {
        void haelt(ServerLevel level, Vec3 position);
    }

    @FunctionalInterface
    public interface Weiter {
        void weiter(ServerLevel level, Vec3 position);
    }

    @FunctionalInterface
    public interface Ziel {
        void angekommen(ServerLevel level, Vec3 position);
    }

    @FunctionalInterface
    public interface Abgebrochen {
        void abgebrochen(MinecraftServer server);
    }
}
