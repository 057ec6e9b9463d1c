// Stand-in for SoundManager (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.valueproviders.ConstantFloat;

/**
 * The sound events are those of assets/<namespace>/sounds.json on the class path, read when an event
 * of that namespace is first asked for. Keeps the playing sounds (no audio output). Tickable sounds
 * play until they stop or are stopped; others count as playing until the next tick. A streamed sound has its file opened as the game's
 * sound engine does: through the sound instance (Fabric's FabricSoundInstance) and the
 * SoundBufferLibrary; the stream is closed when the sound ends.
 */
public class SoundManager {
	private final Map<Identifier, WeighedSoundEvents> registry = new HashMap<>();
	private final Set<String> gelesen = new HashSet<>();
	private final List<SoundInstance> playing = new ArrayList<>();
	private final List<SoundEventListener> listeners = new ArrayList<>();
	private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
	private final Map<SoundInstance, CompletableFuture<AudioStream>> streams = new HashMap<>();
	/** The streams opened or failed, in the order they were done (read by the host). */
	public final List<Strom> geoeffnet = new CopyOnWriteArrayList<>();

	/** A stream the engine asked for: the file, and the stream or why it could not be opened. */
	public record Strom(Identifier pfad, AudioStream strom, Throwable fehler) {
	}

	/** The sounds known for an event id; null for an event no sounds.json names. */
	public WeighedSoundEvents getSoundEvent(Identifier id) {
		if (gelesen.add(id.getNamespace())) lesen(id.getNamespace());
		return registry.get(id);
	}

	/** Every sounds.json of the namespace: each event's sounds (a file name, or an object with name, stream and weight). */
	private void lesen(String ns) {
		try {
			for (URL datei : Collections.list(SoundManager.class.getClassLoader().getResources("assets/" + ns + "/sounds.json"))) {
				JsonObject json;
				try (var in = new InputStreamReader(datei.openStream(), StandardCharsets.UTF_8)) {
					json = JsonParser.parseReader(in).getAsJsonObject();
				}
				for (Map.Entry<String, JsonElement> e : json.entrySet()) {
					JsonObject ereignis = e.getValue().getAsJsonObject();
					Identifier id = Identifier.fromNamespaceAndPath(ns, e.getKey());
					WeighedSoundEvents klaenge = registry.computeIfAbsent(id, k -> new WeighedSoundEvents(k, null));
					for (JsonElement s : ereignis.getAsJsonArray("sounds")) {
						JsonObject o = s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
						String name = s.isJsonObject() ? o.get("name").getAsString() : s.getAsString();
						klaenge.addSound(new Sound(name.contains(":") ? Identifier.parse(name) : Identifier.fromNamespaceAndPath(ns, name), ConstantFloat.of(1), ConstantFloat.of(1),
								o.has("weight") ? o.get("weight").getAsInt() : 1, Sound.Type.FILE, o.has("stream") && o.get("stream").getAsBoolean(), false, 16));
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void addListener(SoundEventListener listener) {
		listeners.add(listener);
	}

	public void play(SoundInstance sound) {
		WeighedSoundEvents events = sound.resolve(this);
		playing.add(sound);
		for (SoundEventListener l : List.copyOf(listeners)) {
			l.onPlaySound(sound, events, 16 * Math.max(1f, sound.getVolume()));
		}
		Sound datei = sound.getSound();
		if (datei != null && datei.shouldStream()) {
			Identifier pfad = datei.getPath();
			CompletableFuture<AudioStream> strom = sound instanceof FabricSoundInstance f
					? f.getAudioStream(soundBuffers, pfad, sound.isLooping())
					: soundBuffers.getStream(pfad, sound.isLooping());
			streams.put(sound, strom);
			strom.whenComplete((s, fehler) -> geoeffnet.add(new Strom(pfad, s, fehler)));
		}
	}

	public boolean isActive(SoundInstance sound) {
		return playing.contains(sound);
	}

	public void stop(SoundInstance sound) {
		playing.remove(sound);
		schliessen(sound);
	}

	/** Stops the playing sounds of that event (any if null) and source (any if null): the client's answer to the server's stop packet. */
	public void stop(Identifier id, SoundSource source) {
		for (SoundInstance s : List.copyOf(playing)) {
			if ((id == null || s.getIdentifier().equals(id)) && (source == null || s.getSource() == source)) stop(s);
		}
	}

	public void tick() {
		for (SoundInstance s : List.copyOf(playing)) {
			if (!(s instanceof AbstractTickableSoundInstance t)) {
				stop(s);
				continue;
			}
			t.tick();
			if (t.isStopped()) {
				stop(t);
			}
		}
	}

	/** Closes the stream of a sound that ended, once it is open. */
	private void schliessen(SoundInstance sound) {
		CompletableFuture<AudioStream> strom = streams.remove(sound);
		if (strom != null) {
			strom.thenAccept(s -> {
				try {
					s.close();
				} catch (IOException ignoriert) {
					// the stream is gone either way
				}
			});
		}
	}
}
