// Stand-in for Component (Minecraft), written from the mod's calls: a tree of literal and translatable texts.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
	/** Translation: key -> pattern from the en_us language file of every mod on the class path; missing keys show as the key. */
	Map<String, String> LANGUAGE = sprachdateien();

	private static Map<String, String> sprachdateien() {
		Map<String, String> texte = new HashMap<>();
		ClassLoader lader = Component.class.getClassLoader();
		try {
			for (URL mod : Collections.list(lader.getResources("fabric.mod.json"))) {
				String id;
				try (var in = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
					id = JsonParser.parseReader(in).getAsJsonObject().get("id").getAsString();
				}
				URL datei = lader.getResource("assets/" + id + "/lang/en_us.json");
				if (datei == null) continue;
				try (var in = new InputStreamReader(datei.openStream(), StandardCharsets.UTF_8)) {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
						texte.put(e.getKey(), e.getValue().getAsString());
					}
				}
			}
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return texte;
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, null, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, null, args);
	}

	static MutableComponent translatableWithFallback(String key, String fallback) {
		return new MutableComponent(null, key, fallback, new Object[0]);
	}

	static MutableComponent empty() {
		return literal("");
	}

	Style getStyle();

	List<Component> getSiblings();

	/** The plain text of this node without its siblings. */
	String contentString();

	default String getString() {
		StringBuilder sb = new StringBuilder(contentString());
		for (Component c : getSiblings()) sb.append(c.getString());
		return sb.toString();
	}

	MutableComponent copy();

	default FormattedCharSequence getVisualOrderText() {
		String s = getString();
		return () -> s;
	}
}
