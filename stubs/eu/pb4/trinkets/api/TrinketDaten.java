// Stand-in for the Trinkets API's data loading: the slot files (data/trinkets/slots/<group>/<slot>.json, "amount"),
// the entity files (data/trinkets/entities/*.json, "entities" and "slots") and the slot item tags
// (data/trinkets/tags/item/<group>/<slot>.json, "values"), read once from the class path as data packs are.
package eu.pb4.trinkets.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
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

	static {
		lesen("data/trinkets/slots", (name, json) -> MENGEN.merge(name, json.has("amount") ? json.get("amount").getAsInt() : 1, Math::max));
		lesen("data/trinkets/entities", (name, json) -> {
			for (JsonElement wesen : json.getAsJsonArray("entities")) {
				Set<String> plaetze = WESEN.computeIfAbsent(Identifier.parse(wesen.getAsString()), k -> new TreeSet<>());
				for (JsonElement platz : json.getAsJsonArray("slots")) plaetze.add(platz.getAsString());
			}
		});
		lesen("data/trinkets/tags/item", (name, json) -> {
			for (JsonElement wert : json.getAsJsonArray("values")) ETIKETTEN.computeIfAbsent(name, k -> new TreeSet<>()).add(Identifier.parse(wert.getAsString()).toString());
		});
	}

	/** Every .json under the folder in every class path root (directory or jar), by its path below the folder without ".json". */
	private static void lesen(String ordner, BiConsumer<String, JsonObject> nimm) {
		try {
			for (URL url : Collections.list(TrinketDaten.class.getClassLoader().getResources(ordner))) {
				URI uri = url.toURI();
				// a jar root needs its file system open before its paths can be walked
				try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
						Stream<Path> dateien = Files.walk(Path.of(uri))) {
					Path wurzel = Path.of(uri);
					for (Path datei : dateien.filter(d -> d.toString().endsWith(".json")).toList()) {
						String name = wurzel.relativize(datei).toString().replace('\\', '/');
						try (Reader r = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
							nimm.accept(name.substring(0, name.length() - 5), JsonParser.parseReader(r).getAsJsonObject());
						}
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Trinkets data in " + ordner + " unreadable", e);
		}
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
