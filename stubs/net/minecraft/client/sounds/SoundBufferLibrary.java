// Stand-in for SoundBufferLibrary (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;

/** Opens sound files from the resources (assets/<namespace>/<path> on the class path) as Ogg Vorbis streams. */
public class SoundBufferLibrary {
	/** The stream of the file; a file that is missing or no Ogg Vorbis fails the future. */
	public CompletableFuture<AudioStream> getStream(Identifier path, boolean looping) {
		InputStream in = SoundBufferLibrary.class.getClassLoader().getResourceAsStream("assets/" + path.getNamespace() + "/" + path.getPath());
		if (in == null) return CompletableFuture.failedFuture(new FileNotFoundException(path.toString()));
		try {
			return CompletableFuture.completedFuture(new JOrbisAudioStream(new BufferedInputStream(in)));
		} catch (IOException e) {
			return CompletableFuture.failedFuture(e);
		}
	}
}
