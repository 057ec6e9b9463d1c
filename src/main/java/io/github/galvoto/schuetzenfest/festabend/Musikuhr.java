package io.github.galvoto.schuetzenfest.festabend;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Gemeinsame Musikzeit: zählt die verstrichene Zeit in Ticks zu je 50 ms,
 * unabhängig von einer geänderten Tickrate.
 */
public final class Musikuhr {
    /** 50 ms je Tick. */
    static final long NANOS_JE_TICK = 1_000_000L * 50;

    /**
     * Static and only changed by tick, so it keeps counting while the class stays loaded.
     */
    private static long nanos;

    private Musikuhr(){}

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Musikuhr::tick);
    }

    private static void tick(MinecraftServer server) {
        // While frozen or stepping, music time stands still. At 40 ticks per second each tick adds
        // 25,000,000 ns, so two server ticks make one music tick.
        if (server.tickRateManager().runsNormally()) {
            // Tatsächliche Tickdauer aufsummieren, damit eine geänderte Tickrate berücksichtigt wird
            nanos += server.tickRateManager().nanosecondsPerTick();
        }
        // Called every tick, even while the clock stands still.
        Tonspurhoerer.nachstoppen(server, jetzt());
    }

    /**
     * Aktuelle Musikzeit in Ticks zu 50 ms.
     *
     * @return aktuelle Musikzeit
     */
    public static long jetzt() {
        // Integer division, so a partial tick is dropped.
        return nanos / NANOS_JE_TICK;
    }
}
