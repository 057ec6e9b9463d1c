// Stand-in for AbstractContainerScreen (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A screen over a container menu of type T. */
public abstract class AbstractContainerScreen<T> extends Screen {
	protected AbstractContainerScreen(Component title) {
		super(title);
	}
}
