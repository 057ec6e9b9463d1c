// Stand-in for the Trinkets API's per-entity trinket holder: one inventory per slot id ("group/slot").
package eu.pb4.trinkets.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TrinketAttachment {
	/** By slot id; read by the host to tick and show worn trinkets. */
	public final Map<String, TrinketInventory> inventories = new ConcurrentHashMap<>();

	TrinketAttachment() {}

	/** The stand-in has no slot data files: every slot id the mod asks for holds one stack. */
	public TrinketInventory getInventory(String slotId) {
		return inventories.computeIfAbsent(slotId, s -> new TrinketInventory(1));
	}
}
