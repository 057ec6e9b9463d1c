// Stand-in host: what the client lets the player hear and see of its sounds, printed as console lines: the background music
// starting and being stopped (the MusicManager), each streamed sound file the sound engine opened or failed to open, and the
// lines the client showed above the hotbar.
package standin.spiel;

import java.util.List;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;

final class Klaenge {
	private Klaenge() {}

	private static Identifier musik;
	private static int angehalten, stroeme, leiste;

	/** Prints what is new since the last call: the music's state, opened streams, and (with the player) the client's hotbar lines. */
	static void zeige(Minecraft mc, LocalPlayer lokal) {
		if (mc == null) return;
		MusicManager m = mc.getMusicManager();
		// a piece plays until it is stopped, and the next waits a pause: between two calls at most one of the two happens
		if (m.angehalten() > angehalten) Spiel.aus("[Musik] Hintergrundmusik " + musik + " angehalten");
		if (m.laeuft() != null && musik == null) Spiel.aus("[Musik] Hintergrundmusik " + m.laeuft() + " beginnt");
		angehalten = m.angehalten();
		musik = m.laeuft();
		List<SoundManager.Strom> s = mc.getSoundManager().geoeffnet;
		while (stroeme < s.size()) {
			SoundManager.Strom st = s.get(stroeme++);
			if (st.fehler() != null) {
				Spiel.aus("[Strom] " + st.pfad() + " nicht geöffnet: " + (st.fehler().getCause() != null ? st.fehler().getCause() : st.fehler()));
			} else {
				AudioFormat f = st.strom().getFormat();
				Spiel.aus("[Strom] " + st.pfad() + " geöffnet: " + f.getChannels() + (f.getChannels() == 1 ? " Kanal, " : " Kanäle, ") + (int) f.getSampleRate() + " Hz");
			}
		}
		while (lokal != null && leiste < lokal.leiste.size()) Spiel.aus("[Leiste Client] " + lokal.leiste.get(leiste++).getString());
	}
}
