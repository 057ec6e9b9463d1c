// Stand-in for the Trinkets API's data loading: the slot files (data/trinkets/slots/<group>/<slot>.json, "amount"),
// the entity files (data/trinkets/entities/*.json, "entities" and "slots") and the slot item tags
// (data/trinkets/tags/item/<group>/<slot>.json, "values"), handed on by the host's data pack loading.
package eu.pb4.trinkets.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class TrinketDaten {
	private TrinketDaten() {}

	/** Slot id ("group/slot") → how many stacks it holds. */
	private static final Map<String, Integer> MENGEN = new HashMap<>();
	/** Entity type id → the slot ids given to it. */
	private static final Map<Identifier, Set<String>> WESEN = new HashMap<>();
	/** Slot id → the item ids of its tag. */
	private static final Map<String, Set<String>> ETIKETTEN = new HashMap<>();

	/** The data pack files of the slots, entities and tags folders by their ids, as the host's data pack loading hands them on; those of the trinkets namespace (of the tags, those below item/) count. */
	public static void laden(Map<Identifier, JsonObject> slots, Map<Identifier, JsonObject> entities, Map<Identifier, JsonObject> etiketten) {
		MENGEN.clear();
		WESEN.clear();
		ETIKETTEN.clear();
		slots.forEach((id, json) -> {
			if (id.getNamespace().equals("trinkets")) MENGEN.merge(id.getPath(), json.has("amount") ? json.get("amount").getAsInt() : 1, Math::max);
		});
		entities.forEach((id, json) -> {
			if (!id.getNamespace().equals("trinkets")) return;
			for (JsonElement wesen : json.getAsJsonArray("entities")) {
				Set<String> plaetze = WESEN.computeIfAbsent(Identifier.parse(wesen.getAsString()), k -> new TreeSet<>());
				for (JsonElement platz : json.getAsJsonArray("slots")) plaetze.add(platz.getAsString());
			}
		});
		etiketten.forEach((id, json) -> {
			if (!id.getNamespace().equals("trinkets") || !id.getPath().startsWith("item/")) return;
			for (JsonElement wert : json.getAsJsonArray("values")) ETIKETTEN.computeIfAbsent(id.getPath().substring("item/".length()), k -> new TreeSet<>()).add(Identifier.parse(wert.getAsString()).toString());
		});
	}

	/** The slot ids the data gives this entity type (only slots with a slot file), sorted, with their amounts. */
	public static Map<String, Integer> plaetze(EntityType<?> typ) {
		Map<String, Integer> aus = new TreeMap<>();
		for (String platz : WESEN.getOrDefault(BuiltInRegistries.ENTITY_TYPE.getKey(typ), Set.of())) {
			if (MENGEN.containsKey(platz)) aus.put(platz, MENGEN.get(platz));
		}
		return aus;
	}

	/** The slot ids whose tag holds the item (the default validator), sorted. */
	public static List<String> plaetzeFuer(Item item) {
		String id = BuiltInRegistries.ITEM.getKey(item).toString();
		return ETIKETTEN.entrySet().stream().filter(e -> e.getValue().contains(id)).map(Map.Entry::getKey).sorted().toList();
	}
}
