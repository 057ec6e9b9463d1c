// Stand-in for Gui (Minecraft's client): holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
	private final Minecraft minecraft;
	private Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Screen screen() {
		return screen;
	}

	/** Replaces the open screen (null closes it); the new one is sized to the window at GUI scale 2. */
	public void setScreen(Screen screen) {
		if (this.screen != null) {
			this.screen.removed();
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(minecraft.getWindow().getWidth() / 2, minecraft.getWindow().getHeight() / 2);
		}
	}
}
