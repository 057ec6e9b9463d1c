/*
 * Plays a ride's music as a tickable sound in the records category, with its own fading and
 * distance falloff in place of the engine's attenuation. Each tick re-reads the position from the
 * supplier, advances the fade, and sets the volume to the piece's loudness times fade times a
 * distance factor. soll(false) does not stop the sound at once: the fade runs down first, and the
 * sound stops once it reaches 0. An empty kennung loops; otherwise the piece plays once and may
 * start at an offset that getAudioStream skips forward in the stream.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.client.festabend.VorgespulterStrom;
import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Musik eines Fahrgeschäfts, die dem Ort der Quelle folgt, ein- und ausgeblendet wird und mit dem
 * Abstand zum Spieler leiser wird.
 */
final class FahrmusikKlang extends AbstractTickableSoundInstance implements FabricSoundInstance {
	/**
	 * When this entity is removed, the sound stops; riders of it hear full volume.
	 */
	private final Entity quelle;
	private final KirmesMusik.Stueck stueck;
	/**
	 * Called in the constructor and on every tick.
	 */
	private final Supplier<Vec3> ort;

	/** Leer für einen Klang in Schleife. */
	final String kennung;
	/**
	 * Start offset in milliseconds; 0 or less means playback from the start.
	 */
	private final long abMillis;
	/**
	 * Time of construction, used to add the delay before the stream is requested.
	 */
	private final long erstellt = System.currentTimeMillis();
	private boolean soll = true;
	/**
	 * The fade starts at 0, so every sound fades in.
	 */
	private float blende;

	FahrmusikKlang(Entity quelle, KirmesMusik.Stueck stueck, SoundEvent sound,
			Supplier<Vec3> ort, String kennung, long abMillis) {
		super(sound, SoundSource.RECORDS, SoundInstance.createUnseededRandom());
		this.quelle = quelle;
		this.stueck = stueck;
		this.ort = ort;
		this.kennung = kennung;
		this.abMillis = abMillis;
		// An empty kennung means a looping sound.
		this.looping = kennung.isEmpty();
		this.delay = 0;
		this.volume = 0F;
		// No engine attenuation; tick computes the distance falloff itself.
		this.attenuation = SoundInstance.Attenuation.NONE;
		this.relative = false;
		// Sets the coordinates before the first tick.
		setzeOrt();
	}

	/** Spiel los, Spiel aus – aus wird erst nach dem Ausblenden gestoppt. */
	void soll(boolean an) {
		soll = an;
	}

	@Override
	public boolean canStartSilent() {
		// Lets the engine start the sound although its volume is 0 at first.
		return true;
	}

	@Override
	public CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary bibliothek, Identifier pfad, boolean schleife) {
		CompletableFuture<AudioStream> strom = bibliothek.getStream(pfad, schleife);
		if (this.abMillis <= 0L) {
			return strom;
		}
		// Zusätzlich um die seit dem Erstellen vergangene Zeit vorspulen.
		return strom.thenApply(s -> VorgespulterStrom.vorspulen(s,
				this.abMillis + (System.currentTimeMillis() - this.erstellt)));
	}

	@Override
	public void tick() {
		if (this.quelle.isRemoved()) {
			this.stop();
			return;
		}
		setzeOrt();
		// The fade moves towards on or off depending on soll.
		this.blende = KirmesMusik.blende(this.blende, this.soll);
		// Stops only when the sound should be off and has fully faded out.
		if (!this.soll && this.blende <= 0F) {
			this.stop();
			return;
		}

		LocalPlayer player = Minecraft.getInstance().player;
		float abstand;
		if (player == null) {
			// With no local player the sound is silent.
			abstand = 0F;
		} else if (player.getVehicle() == this.quelle) {
			abstand = 1F; // Mitfahrer hören die Musik in voller Lautstärke
		} else {
			abstand = KirmesMusik.pegelImAbstand(this.stueck,
					player.getEyePosition().distanceTo(new Vec3(this.x, this.y, this.z)));
		}
		// For example, loudness 0.8, fade 0.5 and factor 1 give 0.4.
		this.volume = this.stueck.lautstaerke() * this.blende * abstand;
	}

	private void setzeOrt() {
		Vec3 p = ort.get();
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}
}
