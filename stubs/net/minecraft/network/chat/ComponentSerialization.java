// Stand-in for ComponentSerialization (Minecraft), written from the mod's calls: a component tree sent as JSON text.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
	public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
			(buf, c) -> buf.writeUtf(toJson(c).toString()), buf -> fromJson(JsonParser.parseString(buf.readUtf())));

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
			JsonArray with = o.getAsJsonArray("with");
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
		for (JsonElement x : o.getAsJsonArray("extra")) m.append(fromJson(x));
		return m;
	}
}
