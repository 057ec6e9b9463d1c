// Stand-in for SoundBufferLibrary (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;

/** Opens sound files from the resources; there are none here, so every stream fails as not found. */
public class SoundBufferLibrary {
	public CompletableFuture<AudioStream> getStream(Identifier path, boolean looping) {
		return CompletableFuture.failedFuture(new FileNotFoundException(path.toString()));
	}
}
