// Stand-in for MutableComponent (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	/** literal text, or null for a translatable node */
	public final String text;
	public final String key, fallback;
	public final Object[] args;
	private Style style = Style.EMPTY;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(String text, String key, String fallback, Object[] args) {
		this.text = text;
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	public MutableComponent setStyle(Style s) {
		style = s;
		return this;
	}

	public MutableComponent append(Component c) {
		siblings.add(c);
		return this;
	}

	public MutableComponent append(String s) {
		return append(Component.literal(s));
	}

	public MutableComponent withStyle(UnaryOperator<Style> f) {
		return setStyle(f.apply(style));
	}

	public MutableComponent withStyle(ChatFormatting... fs) {
		for (ChatFormatting f : fs) style = style.applyFormat(f);
		return this;
	}

	public MutableComponent withColor(int rgb) {
		return setStyle(style.withColor(String.format("#%06x", rgb & 0xFFFFFF)));
	}

	@Override
	public MutableComponent copy() {
		MutableComponent c = new MutableComponent(text, key, fallback, args).setStyle(style);
		c.siblings.addAll(siblings);
		return c;
	}

	@Override
	public String contentString() {
		if (text != null) return text;
		String p = Component.LANGUAGE.getOrDefault(key, fallback != null ? fallback : key);
		// %s takes the next argument, %n$s the n-th, %% is a percent sign
		StringBuilder sb = new StringBuilder();
		int next = 0;
		for (int i = 0; i < p.length(); i++) {
			char ch = p.charAt(i);
			int e = p.indexOf("$s", i);
			if (ch != '%' || i + 1 >= p.length()) {
				sb.append(ch);
			} else if (p.charAt(i + 1) == '%') {
				sb.append('%');
				i++;
			} else if (p.charAt(i + 1) == 's') {
				sb.append(arg(next++));
				i++;
			} else if (e > i + 1 && p.substring(i + 1, e).matches("\\d+")) {
				sb.append(arg(Integer.parseInt(p.substring(i + 1, e)) - 1));
				i = e + 1;
			} else {
				// Any other % sequence stays as text; Minecraft rejects it as an unsupported
				// format and shows the whole raw pattern.
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private String arg(int i) {
		// A missing argument gives an empty string here; Minecraft treats that pattern as
		// malformed and shows the raw pattern instead.
		if (i < 0 || i >= args.length) return "";
		return args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MutableComponent m && java.util.Objects.equals(text, m.text) && java.util.Objects.equals(key, m.key)
				&& java.util.Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(text, key, style, siblings);
	}

	@Override
	public String toString() {
		return getString();
	}
}
