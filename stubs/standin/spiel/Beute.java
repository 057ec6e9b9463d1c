// Stand-in host: the game's loot tables as far as a broken block's drops go. A table (data/<namespace>/loot_table/<path>.json,
// read with the recipes by Datenpakete) has pools, each rolled as often as its "rolls" say while its conditions hold; a
// roll gives one of the entries of type minecraft:item whose conditions hold, picked by weight, as many as the entry's
// minecraft:set_count functions whose conditions hold set (one without). Conditions:
// minecraft:block_state_property (the block and its property values) and minecraft:survives_explosion (always met: the
// stand-in breaks no block by an explosion).
package standin.spiel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

final class Beute {
	private Beute() {}

	private record Eintrag(Item item, int gewicht, Predicate<BlockState> bedingung, ToIntFunction<BlockState> anzahl) {
	}

	private record Pool(int wuerfe, Predicate<BlockState> bedingung, List<Eintrag> eintraege) {
	}

	/** A loot table file: what it gives for a block state. */
	static BiFunction<BlockState, RandomSource, List<ItemStack>> tabelle(String text) {
		JsonObject o = JsonParser.parseString(text).getAsJsonObject();
		List<Pool> pools = new ArrayList<>();
		for (JsonElement p : o.getAsJsonArray("pools")) {
			JsonObject pool = p.getAsJsonObject();
			List<Eintrag> eintraege = new ArrayList<>();
			for (JsonElement e : pool.getAsJsonArray("entries")) {
				JsonObject eintrag = e.getAsJsonObject();
				if (!eintrag.get("type").getAsString().equals("minecraft:item")) throw new IllegalArgumentException("unbekannter Eintrag " + eintrag.get("type"));
				Identifier name = Identifier.parse(eintrag.get("name").getAsString());
				Item item = BuiltInRegistries.ITEM.getOptional(name).orElseThrow(() -> new IllegalArgumentException("unbekanntes Item " + name));
				ToIntFunction<BlockState> anzahl = s -> 1;
				for (JsonElement f : eintrag.has("functions") ? eintrag.getAsJsonArray("functions") : new JsonArray()) anzahl = anzahl(f.getAsJsonObject(), anzahl);
				eintraege.add(new Eintrag(item, eintrag.has("weight") ? eintrag.get("weight").getAsInt() : 1, bedingungen(eintrag), anzahl));
			}
			pools.add(new Pool(pool.get("rolls").getAsInt(), bedingungen(pool), eintraege));
		}
		return (zustand, zufall) -> {
			List<ItemStack> aus = new ArrayList<>();
			for (Pool p : pools) {
				if (!p.bedingung().test(zustand)) continue;
				List<Eintrag> moeglich = p.eintraege().stream().filter(e -> e.bedingung().test(zustand)).toList();
				int summe = moeglich.stream().mapToInt(Eintrag::gewicht).sum();
				for (int i = 0; i < p.wuerfe() && summe > 0; i++) {
					int wahl = zufall.nextInt(summe);
					for (Eintrag e : moeglich) {
						if ((wahl -= e.gewicht()) < 0) {
							aus.add(new ItemStack(e.item(), e.anzahl().applyAsInt(zustand)));
							break;
						}
					}
				}
			}
			return aus;
		};
	}

	/** A minecraft:set_count function: its count where its conditions hold, else the count before it. */
	private static ToIntFunction<BlockState> anzahl(JsonObject f, ToIntFunction<BlockState> vorher) {
		if (!f.get("function").getAsString().equals("minecraft:set_count")) throw new IllegalArgumentException("unbekannte Funktion " + f.get("function"));
		int anzahl = f.get("count").getAsInt();
		Predicate<BlockState> bedingung = bedingungen(f);
		return s -> bedingung.test(s) ? anzahl : vorher.applyAsInt(s);
	}

	/** All conditions of a pool, entry or function (none: always met). */
	private static Predicate<BlockState> bedingungen(JsonObject o) {
		Predicate<BlockState> alle = s -> true;
		if (!o.has("conditions")) return alle;
		for (JsonElement b : o.getAsJsonArray("conditions")) alle = alle.and(bedingung(b.getAsJsonObject()));
		return alle;
	}

	private static Predicate<BlockState> bedingung(JsonObject b) {
		String art = b.get("condition").getAsString();
		if (art.equals("minecraft:survives_explosion")) return s -> true;
		if (!art.equals("minecraft:block_state_property")) throw new IllegalArgumentException("unbekannte Bedingung " + art);
		Identifier id = Identifier.parse(b.get("block").getAsString());
		Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> new IllegalArgumentException("unbekannter Block " + id));
		Map<String, JsonElement> werte = b.has("properties") ? b.getAsJsonObject("properties").asMap() : Map.of();
		return s -> s.is(block) && werte.entrySet().stream().allMatch(w -> s.getProperties().stream()
				.anyMatch(p -> p.getName().equals(w.getKey()) && Speicher.wert(s.getValue(p)).equals(w.getValue().getAsString())));
	}
}
