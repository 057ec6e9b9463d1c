package io.github.galvoto.schuetzenfest.musik;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Die Klänge des Musik-Teils: je Stimme ein eigenes Sound-Event, dessen Tonhöhe
 * beim Abspielen verstellt wird.
 */
public final class MusikSounds {

    private static final Map<Stimme, SoundEvent> KLAENGE = new EnumMap<>(Stimme.class);

    static {
        // Registration happens on first class load. register() only triggers that load, so it must
        // be called during mod initialization.
        for (Stimme stimme : Stimme.values()) {
            Identifier id = Schuetzenfest.id(stimme.soundName());
            // Variable-range events are audible farther as their volume rises, so betont notes
            // reach farther.
            KLAENGE.put(stimme, Registry.register(BuiltInRegistries.SOUND_EVENT,
                    id, SoundEvent.createVariableRangeEvent(id)));
        }
    }

    private MusikSounds() {}

    public static SoundEvent klang(Stimme stimme) {
        return KLAENGE.get(stimme);
    }

    /** Lädt die Klasse und registriert damit die Klänge. */
    public static void register() {}
}
