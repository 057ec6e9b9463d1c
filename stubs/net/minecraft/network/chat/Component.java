// Stand-in for Component (Minecraft), written from the mod's calls: a tree of literal and translatable texts.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
	/** Translation hook: key -> pattern; empty until the language file is loaded, missing keys show as the key. */
	Map<String, String> LANGUAGE = new HashMap<>();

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
