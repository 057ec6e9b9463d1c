// Stand-in for DimensionDataStorage (Minecraft): the saved data of a world, kept as JSON through each type's codec.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
	private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
		void saveInto(Map<Identifier, JsonElement> saved) {
			if (data.isDirty()) {
				saved.put(type.id(), type.codec().encodeStart(JsonOps.INSTANCE, data).getOrThrow());
				data.setDirty(false);
			}
		}
	}

	private final Map<Identifier, Loaded<?>> loaded = new LinkedHashMap<>();
	private final Map<Identifier, JsonElement> saved;

	/** A storage over the given saved form (id to JSON); saving writes into it. */
	public DimensionDataStorage(Map<Identifier, JsonElement> saved) {
		this.saved = saved;
	}

	/** The data of this type: the loaded one, else decoded from its saved form, else a new empty one. */
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		Loaded<?> l = loaded.get(type.id());
		if (l == null) {
			JsonElement json = saved.get(type.id());
			T d = json == null ? type.constructor().get() : lesen(type, json);
			l = new Loaded<>(type, d);
			loaded.put(type.id(), l);
		}
		@SuppressWarnings("unchecked") T t = (T) l.data();
		return t;
	}

	/** Saved data its codec refuses is reported and begins anew, as in the game. */
	private static <T extends SavedData> T lesen(SavedDataType<T> type, JsonElement json) {
		try {
			return type.codec().parse(JsonOps.INSTANCE, json).resultOrPartial(
					f -> System.out.println("[Host] Gespeicherte Daten " + type.id() + " nicht lesbar: " + f)).orElseGet(type.constructor());
		} catch (RuntimeException e) {
			System.out.println("[Host] Gespeicherte Daten " + type.id() + " nicht lesbar: " + e.getMessage());
			return type.constructor().get();
		}
	}

	/** The saved form by id (the host writes it to disk and puts it back before the first use). */
	public Map<Identifier, JsonElement> savedForm() {
		return saved;
	}

	/** Writes every dirty data through its codec into the saved form. */
	public void saveAll() {
		for (Loaded<?> l : loaded.values()) l.saveInto(saved);
	}
}
