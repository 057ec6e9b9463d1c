// Stand-in for ChatFormatting (Minecraft), written from the mod's calls.
package net.minecraft;

public class ChatFormatting {
}
