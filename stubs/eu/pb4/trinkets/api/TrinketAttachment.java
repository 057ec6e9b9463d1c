// Stand-in for the Trinkets API's per-entity trinket holder: one inventory per slot id ("group/slot") that the slot data
// gives the entity's type.
package eu.pb4.trinkets.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;

public final class TrinketAttachment {
	/** By slot id; read by the host to tick and show worn trinkets. */
	public final Map<String, TrinketInventory> inventories = new ConcurrentHashMap<>();
	private final Map<String, Integer> plaetze;

	TrinketAttachment(EntityType<?> typ) {
		plaetze = TrinketDaten.plaetze(typ);
	}

	/** The slot's inventory, as many stacks as its slot file says; null for a slot the entity's type isn't given. */
	public TrinketInventory getInventory(String slotId) {
		Integer menge = plaetze.get(slotId);
		return menge == null ? null : inventories.computeIfAbsent(slotId, s -> new TrinketInventory(menge));
	}
}
