// Stand-in for Screen (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
