// Stand-in for MusicManager (Minecraft's client): the background music, which never plays here.
package net.minecraft.client.sounds;

public class MusicManager {
	public void stopPlaying() {
	}
}
