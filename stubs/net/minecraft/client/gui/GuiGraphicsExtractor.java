// Stand-in for GuiGraphicsExtractor (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
