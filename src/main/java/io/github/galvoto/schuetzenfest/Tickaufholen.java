package io.github.galvoto.schuetzenfest;

import io.github.galvoto.schuetzenfest.mixin.MinecraftServerAccessor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerTickRateManager;
import net.minecraft.util.Util;

/**
 * Lässt die Uhr nicht hängenbleiben, wenn der Server eine erhöhte Tickrate
 * nicht schafft: statt den Rückstand nachzuholen, wird er verworfen.
 *
 * Bei der regulären Tickrate von 50 ms und darüber bleibt alles wie bisher.
 */
public final class Tickaufholen {

	/** Ab soviel Rückstand wird nichts mehr nachgeholt. */
	static final long RUECKSTAND_MAX = 2_000_000_000L;

	/** Ein regulärer Tick (50 ms). */
	static final long NORMAL_NANOS_JE_TICK = 50_000_000L;

	/** Nicht öfter als minütlich ins Log. */
	private static final long HINWEIS_ABSTAND = 60_000_000_000L;

	/**
	 * MIN_VALUE means nothing has been logged yet, so the first dropped backlog is always logged.
	 */
	private static long letzterHinweis = Long.MIN_VALUE;

	private Tickaufholen() {
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(Tickaufholen::tick);
	}

	private static void tick(MinecraftServer server) {
		ServerTickRateManager rate = server.tickRateManager();
		// While the tick rate is frozen, stepping or sprinting, the timing is left alone.
		if (!rate.runsNormally() || rate.isSprinting()) {
			return;
		}

		MinecraftServerAccessor zugriff = (MinecraftServerAccessor) server;
		long jetzt = Util.getNanos();
		long plan = zugriff.schuetzenfest$getNaechsterTick();
		// Example: tickrate 40 gives 25,000,000 ns per tick; with the plan 2.5 s behind, it jumps
		// to now and 2500 ms are dropped.
		long neu = naechsterTick(jetzt, plan, rate.nanosecondsPerTick());

		// No change means no write and no log line.
		if (neu == plan) {
			return;
		}

		zugriff.schuetzenfest$setNaechsterTick(neu);

		// Differences are compared instead of raw values because nanosecond timestamps have an
		// arbitrary origin.
		if (letzterHinweis == Long.MIN_VALUE || jetzt - letzterHinweis > HINWEIS_ABSTAND) {
			letzterHinweis = jetzt;
			Schuetzenfest.LOGGER.info(
					"Tickrate {} ist mehr, als der Server schafft: er läuft so schnell er kann"
							+ " (Rückstand von {} ms verworfen, schützt vor dem Watchdog)",
					rate.tickrate(),
					(jetzt - plan) / 1_000_000L);
		}
	}

	/**
	 * Wann der nächste Tick fällig wäre.
	 * Nur bei erhöhter Tickrate und zu großem Rückstand wird der Plan auf
	 * jetzt gesetzt.
	 */
	static long naechsterTick(long jetzt, long plan, long nanosJeTick) {
		// At 20 ticks per second or slower (at least 50 ms per tick) the plan is never touched.
		if (nanosJeTick >= NORMAL_NANOS_JE_TICK) {
			return plan;
		}
		// Strictly greater: a backlog of exactly 2 s is still made up.
		return (jetzt - plan) > RUECKSTAND_MAX ? jetzt : plan;
	}
}
