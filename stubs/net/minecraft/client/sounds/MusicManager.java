// Stand-in for MusicManager (Minecraft's client): the background music. After a pause it starts the game's music; with
// no audio here a piece plays until it is stopped. Stopping ends the piece, and the next one waits a full pause again.
package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;

public class MusicManager {
	/** The music of the overworld outside special places. */
	private static final Identifier SPIEL = Identifier.withDefaultNamespace("music.game");
	/** Ticks between pieces. */
	private static final int PAUSE = 100;

	private Identifier laeuft;
	private int bisZumStueck = PAUSE;
	private int angehalten;

	/** One client tick: the pause runs down while nothing plays; at its end the next piece starts. */
	public void tick() {
		if (laeuft == null && --bisZumStueck <= 0) laeuft = SPIEL;
	}

	public void stopPlaying() {
		if (laeuft != null) angehalten++;
		laeuft = null;
		bisZumStueck = PAUSE;
	}

	/** The piece playing, null in a pause (read by the host). */
	public Identifier laeuft() {
		return laeuft;
	}

	/** How often a playing piece was stopped (read by the host). */
	public int angehalten() {
		return angehalten;
	}
}
