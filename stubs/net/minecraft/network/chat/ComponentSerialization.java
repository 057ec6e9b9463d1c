// Stand-in for ComponentSerialization (Minecraft), written from the mod's calls: a component tree sent as JSON text
// and saved as that tree through a codec.
package net.minecraft.network.chat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
	/**
	 * Sends the component as one JSON string of at most 32767 chars; Minecraft sends components in
	 * NBT form, so these bytes differ from the game's.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
			(buf, c) -> buf.writeUtf(toJson(c).toString()), buf -> fromJson(JsonParser.parseString(buf.readUtf())));
	public static final Codec<Component> CODEC = new Codec<>() {
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component value) {
			return DataResult.success(nach(ops, toJson(value)));
		}

		// Only the object form parses; a bare string or a list, which Minecraft's codec reads as
		// text, gives an error result here.
		public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
			try {
				return DataResult.success(fromJson(von(ops, input)));
			} catch (RuntimeException e) {
				return DataResult.error(() -> "Not a text component: " + input);
			}
		}
	};

	/** A JSON tree in the codec's format. */
	private static <T> T nach(DynamicOps<T> ops, JsonElement e) {
		if (e instanceof JsonObject o) {
			Map<String, T> m = new LinkedHashMap<>();
			o.entrySet().forEach(x -> m.put(x.getKey(), nach(ops, x.getValue())));
			return ops.createMap(m);
		}
		if (e instanceof JsonArray a) return ops.createList(a.asList().stream().map(x -> nach(ops, x)).toList());
		JsonPrimitive p = e.getAsJsonPrimitive();
		return p.isBoolean() ? ops.createBoolean(p.getAsBoolean()) : p.isNumber() ? ops.createNumeric(p.getAsNumber()) : ops.createString(p.getAsString());
	}

	/** A value of the codec's format as a JSON tree. */
	private static <T> JsonElement von(DynamicOps<T> ops, T t) {
		Optional<Map<String, T>> m = ops.getMap(t).result();
		if (m.isPresent()) {
			JsonObject o = new JsonObject();
			m.get().forEach((k, v) -> o.add(k, von(ops, v)));
			return o;
		}
		Optional<List<T>> l = ops.getList(t).result();
		if (l.isPresent()) {
			JsonArray a = new JsonArray();
			l.get().forEach(v -> a.add(von(ops, v)));
			return a;
		}
		Optional<String> s = ops.getStringValue(t).result();
		if (s.isPresent()) return new JsonPrimitive(s.get());
		Optional<Number> n = ops.getNumberValue(t).result();
		return n.isPresent() ? new JsonPrimitive(n.get()) : new JsonPrimitive(ops.getBooleanValue(t).getOrThrow());
	}

	static JsonObject toJson(Component c) {
		JsonObject o = new JsonObject();
		MutableComponent m = (MutableComponent) c;
		if (m.text != null) o.addProperty("text", m.text);
		else {
			o.addProperty("translate", m.key);
			if (m.fallback != null) o.addProperty("fallback", m.fallback);
			JsonArray with = new JsonArray();
			for (Object a : m.args)
				with.add(a instanceof Component ac ? toJson(ac) : a instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(String.valueOf(a)));
			o.add("with", with);
		}
		Style s = c.getStyle();
		if (s.color() != null) o.addProperty("color", s.color());
		if (s.bold()) o.addProperty("bold", true);
		if (s.italic()) o.addProperty("italic", true);
		if (s.underlined()) o.addProperty("underlined", true);
		if (s.strikethrough()) o.addProperty("strikethrough", true);
		// Click and hover are flat keys run_command and show_text; Minecraft nests them as
		// click_event and hover_event objects with an action field.
		if (s.clickEvent() instanceof ClickEvent.RunCommand r) o.addProperty("run_command", r.command());
		if (s.hoverEvent() instanceof HoverEvent.ShowText t) o.add("show_text", toJson(t.value()));
		JsonArray extra = new JsonArray();
		for (Component e : c.getSiblings()) extra.add(toJson(e));
		o.add("extra", extra);
		return o;
	}

	static MutableComponent fromJson(JsonElement e) {
		JsonObject o = e.getAsJsonObject();
		MutableComponent m;
		if (o.has("text")) m = Component.literal(o.get("text").getAsString());
		else {
			JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
			Object[] args = new Object[with.size()];
			for (int i = 0; i < args.length; i++) {
				JsonElement a = with.get(i);
				args[i] = a.isJsonObject() ? fromJson(a) : a.getAsJsonPrimitive().isNumber() ? a.getAsNumber() : a.getAsString();
			}
			m = new MutableComponent(null, o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null, args);
		}
		m.setStyle(new Style(o.has("color") ? o.get("color").getAsString() : null, o.has("bold"), o.has("italic"),
				o.has("underlined"), o.has("strikethrough"),
				o.has("run_command") ? new ClickEvent.RunCommand(o.get("run_command").getAsString()) : null,
				o.has("show_text") ? new HoverEvent.ShowText(fromJson(o.get("show_text"))) : null));
		if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) m.append(fromJson(x));
		return m;
	}
}
