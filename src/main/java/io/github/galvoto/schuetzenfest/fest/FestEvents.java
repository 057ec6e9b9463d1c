package io.github.galvoto.schuetzenfest.fest;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Events des Festablaufs und Prüfungen, ob eine Phase bei einer
 * Zustandsänderung beginnt oder endet.
 */
public final class FestEvents {

	private FestEvents() { }

	/** Der Festzustand hat sich geändert. */
	public static final Event<ZustandGeaendert> ZUSTAND_GEAENDERT =
			EventFactory.createArrayBacked(ZustandGeaendert.class,
					listeners -> (server, vorher, nachher) -> {
						// Calls every listener in registration order with the same three
						// arguments.
						for (ZustandGeaendert listener : listeners) {
							listener.zustandGeaendert(server, vorher, nachher);
						}
					});

	/** {@link #ZUSTAND_GEAENDERT} mit dem Zustand vorher und nachher. */
	@FunctionalInterface
	public interface ZustandGeaendert {
		void zustandGeaendert(MinecraftServer server, Festzustand vorher,
				Festzustand nachher);
	}

	/**
	 * Hat eben die {@code phase} begonnen? Wahr, wenn sie nachher läuft
	 * und sich der Schritt geändert hat.
	 */
	public static boolean phaseBeginnt(Festzustand vorher,
			Festzustand nachher, FestPhase phase) {
		// Compares steps so that a state change within the same step does not count as the phase
		// beginning again.
		return nachher.laeuft(phase) && !vorher.gleicherSchritt(nachher);
	}

	/**
	 * Ist eben die {@code phase} zu Ende gegangen? Wahr, wenn sie vorher
	 * die aktive Phase war und sich der Schritt geändert hat.
	 */
	public static boolean phaseEndet(Festzustand vorher,
			Festzustand nachher, FestPhase phase) {
		// Uses the phase from before the change. An inactive previous state never counts as an
		// ending.
		return vorher.aktiv() && vorher.phase() == phase
				&& !vorher.gleicherSchritt(nachher);
	}
}
