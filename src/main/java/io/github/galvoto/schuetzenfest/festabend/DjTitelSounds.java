package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Die Sound-Events der eigenen DJ-Titel, einer je Platz. */
public final class DjTitelSounds {

    /** Sound-Event je Platz, Index = Nummer - 1. */
	private static final List<SoundEvent> TITEL = new ArrayList<>();

	static {
        // Places are numbered 1 to PLAETZE and stored at index nummer − 1.
        for (int nummer = 1; nummer <= EigenerTitel.PLAETZE; nummer++) {
            Identifier id = Schuetzenfest.id(EigenerTitel.soundName(nummer));
            TITEL.add(Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id)));
        }
	}

	private DjTitelSounds() { }

	/** Das Sound-Event zur Platznummer; die Zählung beginnt bei 1. */
	public static SoundEvent titel(int nummer) {
		// Numbers outside 1..PLAETZE throw IndexOutOfBoundsException. This includes 0, the number
		// of titles from the folder.
		return TITEL.get(nummer - 1);
	}

	/** Lädt die Klasse und registriert damit die Sounds. */
	static void register() { }

}
