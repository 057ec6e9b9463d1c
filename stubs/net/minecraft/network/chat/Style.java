// Stand-in for Style (Minecraft), written from the mod's calls. color: a format name ("gold") or "#rrggbb".
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(String color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
		ClickEvent clickEvent, HoverEvent hoverEvent) {
	public static final Style EMPTY = new Style(null, false, false, false, false, null, null);

	public Style withColor(ChatFormatting f) {
		return withColor(f.name().toLowerCase(java.util.Locale.ROOT));
	}

	Style withColor(String c) {
		return new Style(c, bold, italic, underlined, strikethrough, clickEvent, hoverEvent);
	}

	public Style withUnderlined(boolean u) {
		return new Style(color, bold, italic, u, strikethrough, clickEvent, hoverEvent);
	}

	public Style withClickEvent(ClickEvent e) {
		return new Style(color, bold, italic, underlined, strikethrough, e, hoverEvent);
	}

	public Style withHoverEvent(HoverEvent e) {
		return new Style(color, bold, italic, underlined, strikethrough, clickEvent, e);
	}

	Style applyFormat(ChatFormatting f) {
		return switch (f) {
			case BOLD -> new Style(color, true, italic, underlined, strikethrough, clickEvent, hoverEvent);
			case ITALIC -> new Style(color, bold, true, underlined, strikethrough, clickEvent, hoverEvent);
			case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, clickEvent, hoverEvent);
			default -> withColor(f);
		};
	}
}
