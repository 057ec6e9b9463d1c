// Stand-in for GuiEventListener (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.MouseButtonEvent;

/** Something on a screen that can take input. */
public interface GuiEventListener {
	default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return false;
	}
}
