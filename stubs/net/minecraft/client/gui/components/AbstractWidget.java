// Stand-in for AbstractWidget (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.components;

public class AbstractWidget {
}
