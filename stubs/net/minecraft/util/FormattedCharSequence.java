// Stand-in for FormattedCharSequence (Minecraft), written from the mod's calls: a line of text ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
	FormattedCharSequence EMPTY = () -> "";

	String text();
}
