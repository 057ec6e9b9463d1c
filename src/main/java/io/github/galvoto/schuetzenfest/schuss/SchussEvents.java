/*
 * Fabric event that carries a shot with its result. The array-backed invoker passes both to each
 * registered NachSchuss listener in turn.
 */
package io.github.galvoto.schuetzenfest.schuss;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class SchussEvents {

	private SchussEvents() {
	}

	public static final Event<NachSchuss> NACH_SCHUSS = EventFactory.createArrayBacked(
			NachSchuss.class,
			listeners -> (schuss, ergebnis) -> {
				for (NachSchuss listener : listeners) {
					listener.nachSchuss(schuss, ergebnis);
				}
			}
	);

	@FunctionalInterface
	public interface NachSchuss {
		void nachSchuss(Schuss schuss, SchussErgebnis ergebnis);
	}
}
