/*
 * Registers the mod's sound events while the class initializes. Every static field calls
 * registriere, which turns a path into an id in the mod namespace and registers a variable-range
 * sound under it, so sounds are registered in field order. Ride music and the three band tracks of
 * each song are derived from the KirmesMusik and BandRegeln lists and held in unmodifiable maps,
 * which the public lookup methods query by ride or song name. The empty register() only forces
 * this initialization when the initializer calls it.
 */
package io.github.galvoto.schuetzenfest;

import io.github.galvoto.schuetzenfest.festabend.BandRegeln;
import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Alle eigenen Klänge.
 */
public final class ModSounds {

	public static final SoundEvent GEWEHR_SCHUSS = registriere("gewehr.schuss");

	public static final SoundEvent GEWEHR_KLICK = registriere("gewehr.klick");

	public static final SoundEvent VOGEL_TREFFER = registriere("vogel.treffer");
	public static final SoundEvent VOGEL_TEIL_AB = registriere("vogel.teil_ab");
	public static final SoundEvent VOGEL_KOENIGSSCHUSS = registriere("vogel.koenigsschuss");
	public static final SoundEvent FEST_TUSCH = registriere("fest.tusch");

	public static final SoundEvent FESTPLATZ_ZAPFEN = registriere("festplatz.zapfen");

	public static final SoundEvent RAUCHEN_HUSTEN = registriere("rauchen.husten");
	public static final SoundEvent TAXI_HUPE = registriere("taxi.hupe");

	/**
	 * Je ein Ton pro Fahrgeschäft, aus {@link KirmesMusik#STUECKE} abgeleitet
	 * und nach dem Fahrgeschäft geschlüsselt.
	 */
	private static final Map<String, SoundEvent> KIRMES_MUSIK = KirmesMusik.STUECKE.stream()
			.collect(Collectors.toUnmodifiableMap(
					KirmesMusik.Stueck::fahrgeschaeft,
					stueck -> registriere(stueck.soundName())
			));

	/**
	 * Das Festabend-Repertoire, nach Liedname geschlüsselt: Hauptspur,
	 * Bassspur und Hochspur je Lied.
	 */
	private static final Map<String, SoundEvent> BAND_LIEDER = BandRegeln.LIEDER.stream()
			.collect(Collectors.toUnmodifiableMap(
					BandRegeln.Lied::name,
					lied -> registriere(lied.soundName())
			));

	/**
	 * Keyed like BAND_LIEDER. If two songs in LIEDER shared a name, toUnmodifiableMap would throw
	 * during class initialization.
	 */
	private static final Map<String, SoundEvent> BAND_BASS = BandRegeln.LIEDER.stream()
			.collect(Collectors.toUnmodifiableMap(
					BandRegeln.Lied::name,
					lied -> registriere(lied.bassSoundName())
			));

	private static final Map<String, SoundEvent> BAND_HOCH = BandRegeln.LIEDER.stream()
			.collect(Collectors.toUnmodifiableMap(
					BandRegeln.Lied::name,
					lied -> registriere(lied.hochSoundName())
			));

	private ModSounds() {
	}

	/** Der Ton eines Fahrgeschäfts. */
	public static SoundEvent kirmesMusik(KirmesMusik.Stueck stueck) {
		// The lookup goes by the ride name, so this returns null for a ride absent from STUECKE.
		return KIRMES_MUSIK.get(stueck.fahrgeschaeft());
	}

	/** Hauptspur eines Liedes. */
	public static SoundEvent bandLied(BandRegeln.Lied lied) {
		return BAND_LIEDER.get(lied.name());
	}

	/** Bassspur eines Liedes. */
	public static SoundEvent bandLiedBass(BandRegeln.Lied lied) {
		return BAND_BASS.get(lied.name());
	}

	/**
	 * Returns the high track of a song, or null for a song name not found in LIEDER.
	 */
	public static SoundEvent bandLiedHoch(BandRegeln.Lied lied) {
		return BAND_HOCH.get(lied.name());
	}

	private static SoundEvent registriere(String pfad) {
		Identifier id = Schuetzenfest.id(pfad);
		// The same id serves as the registry key and as the sound's location. A variable-range
		// event has no fixed range; its range follows the volume it is played at.
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	/**
	 * Lädt die Klasse — und damit alle {@code registriere(...)}-Aufrufe oben —
	 * zum passenden Zeitpunkt.
	 */
	static void register() {
	}
}
