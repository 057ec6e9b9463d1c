// Stand-in for GuiEventListener (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
