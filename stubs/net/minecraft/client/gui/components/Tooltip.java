// Stand-in for Tooltip (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
