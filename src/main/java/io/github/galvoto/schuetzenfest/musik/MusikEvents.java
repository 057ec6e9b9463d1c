/*
 * Declares one Fabric event that fires whenever a player sounds a note, both when using an
 * instrument item and when joining a running performance.
 */
package io.github.galvoto.schuetzenfest.musik;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

/** Ereignisse des Musik-Teils. */
public final class MusikEvents {

    private MusikEvents() {}

    /** Gefeuert, wenn ein Spieler eine Note spielt. */
    @FunctionalInterface
    public interface NoteGespielt {
        void noteGespielt(ServerPlayer spieler, Note note);
    }

    public static final Event<NoteGespielt> NOTE_GESPIELT = EventFactory.createArrayBacked(
            NoteGespielt.class,
            listeners -> (spieler, note) -> {
                // The combined invoker hands the same player and note to each registered listener
                // in turn.
                for (NoteGespielt listener : listeners) listener.noteGespielt(spieler, note);
            });
}
