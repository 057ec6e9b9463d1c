// Stand-in for Font (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Every character is 6 pixels wide. */
public class Font {
	public int width(String text) {
		return text.length() * 6;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.text());
	}

	/** Wraps at spaces so that each line fits maxWidth (a longer word stays whole); styles are dropped. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.getString().split(" ", -1)) {
			if (line.length() > 0 && width(line + " " + word) > maxWidth) {
				lines.add(Component.literal(line.toString()).getVisualOrderText());
				line.setLength(0);
			} else if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		if (line.length() > 0) {
			lines.add(Component.literal(line.toString()).getVisualOrderText());
		}
		return lines;
	}

	public enum DisplayMode {
		NORMAL, SEE_THROUGH, POLYGON_OFFSET
	}
}
