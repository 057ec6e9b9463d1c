// Stand-in host: the console line "close", the Escape key on the open screen (as the game's client closes a screen).
package standin.spiel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

final class Schliessen {
	private Schliessen() {}

	/** Presses Escape on the open screen; the screen decides (most close, which frees a trader from its customer). */
	static void esc(Minecraft mc) {
		Screen s = mc.gui.screen();
		Spiel.aus(s == null ? "[Host] close: kein Bildschirm offen" : "[Host] close: " + (s.keyPressed(new KeyEvent(256, 0, 0)) ? "angenommen" : "nicht angenommen"));
	}
}
