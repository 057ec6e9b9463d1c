// Stand-in host: what the game's tag-backed value output and input are for its save code (an entity's, a block
// entity's), here on a JSON object: named values written and read back, values with a codec through it.
package standin.spiel;

import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Stores saved values as properties of a Gson JSON object, unlike the game's ValueOutput and
 * ValueInput, which write and read NBT tags; a failed codec parse gives an empty result here with
 * no report.
 */
public final class JsonWerte {
	private JsonWerte() {}

	public static final class Ausgabe implements ValueOutput {
		public final JsonObject json = new JsonObject();

		@Override
		public void putBoolean(String key, boolean value) {
			json.addProperty(key, value);
		}

		@Override
		public void putInt(String key, int value) {
			json.addProperty(key, value);
		}

		@Override
		public void putLong(String key, long value) {
			json.addProperty(key, value);
		}

		@Override
		public void putFloat(String key, float value) {
			json.addProperty(key, value);
		}

		@Override
		public void putString(String key, String value) {
			json.addProperty(key, value);
		}

		@Override
		public void putIntArray(String key, int[] value) {
			json.add(key, zahlen(value));
		}

		/** A value its codec can't write is reported and left out, as the game does. */
		@Override
		public <T> void store(String key, Codec<T> codec, T value) {
			codec.encodeStart(JsonOps.INSTANCE, value).resultOrPartial(f -> Spiel.aus("[Host] " + key + " nicht gespeichert: " + f))
					.ifPresent(j -> json.add(key, j));
		}
	}

	/** Reads a saved object; a value of the wrong kind counts as missing. */
	public record Eingabe(JsonObject json) implements ValueInput {
		private Optional<JsonPrimitive> wert(String key) {
			return json.get(key) instanceof JsonPrimitive p ? Optional.of(p) : Optional.empty();
		}

		@Override
		public boolean getBooleanOr(String key, boolean fallback) {
			return wert(key).filter(JsonPrimitive::isBoolean).map(JsonPrimitive::getAsBoolean).orElse(fallback);
		}

		@Override
		public int getIntOr(String key, int fallback) {
			return wert(key).filter(JsonPrimitive::isNumber).map(JsonPrimitive::getAsInt).orElse(fallback);
		}

		@Override
		public long getLongOr(String key, long fallback) {
			return wert(key).filter(JsonPrimitive::isNumber).map(JsonPrimitive::getAsLong).orElse(fallback);
		}

		@Override
		public float getFloatOr(String key, float fallback) {
			return wert(key).filter(JsonPrimitive::isNumber).map(JsonPrimitive::getAsFloat).orElse(fallback);
		}

		@Override
		public String getStringOr(String key, String fallback) {
			return wert(key).filter(JsonPrimitive::isString).map(JsonPrimitive::getAsString).orElse(fallback);
		}

		@Override
		public Optional<int[]> getIntArray(String key) {
			if (!(json.get(key) instanceof JsonArray a) || !a.asList().stream().allMatch(e -> e instanceof JsonPrimitive p && p.isNumber())) return Optional.empty();
			return Optional.of(ints(a));
		}

		@Override
		public <T> Optional<T> read(String key, Codec<T> codec) {
			JsonElement e = json.get(key);
			if (e == null) return Optional.empty();
			try {
				return codec.parse(JsonOps.INSTANCE, e).result();
			} catch (RuntimeException ex) {
				return Optional.empty();
			}
		}
	}

	static JsonArray zahlen(int... werte) {
		JsonArray a = new JsonArray();
		for (int v : werte) a.add(v);
		return a;
	}

	static int[] ints(JsonArray a) {
		return a.asList().stream().mapToInt(JsonElement::getAsInt).toArray();
	}
}
