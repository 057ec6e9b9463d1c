// Stand-in for JsonOps (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Codecs to and from Gson's JSON tree. */
public final class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {
	}

	@Override
	public JsonElement createNumeric(Number value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createBoolean(boolean value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createList(List<JsonElement> values) {
		JsonArray a = new JsonArray();
		values.forEach(a::add);
		return a;
	}

	@Override
	public JsonElement createMap(Map<String, JsonElement> values) {
		JsonObject o = new JsonObject();
		values.forEach(o::add);
		return o;
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		// A JSON boolean is an error here, unlike DataFixerUpper's JsonOps, which reads true as 1
		// and false as 0.
		if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		if (input instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
		if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsInt() != 0);
		return DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		// Only a JSON string passes here, unlike DataFixerUpper's JsonOps, which also reads a JSON
		// number as its text.
		if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<List<JsonElement>> getList(JsonElement input) {
		if (input instanceof JsonArray a) return DataResult.success(new ArrayList<>(a.asList()));
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
		if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a map: " + input);
		Map<String, JsonElement> m = new LinkedHashMap<>();
		o.entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
		return DataResult.success(m);
	}
}
