// Stand-in for ChatFormatting (Minecraft), written from the mod's calls: the colours and formats it names.
package net.minecraft;

public enum ChatFormatting {
	GOLD, YELLOW, GRAY, GREEN, RED, LIGHT_PURPLE, WHITE, AQUA, DARK_GREEN, DARK_GRAY, BOLD, ITALIC, STRIKETHROUGH
}
