package io.github.galvoto.schuetzenfest.musik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Spielt Stücke ab: Klang in der Welt, für jeden in der Nähe hörbar.
 *
 * <p>Laufende Aufführungen werden nicht gespeichert. Spieler in der Nähe, die ein Instrument
 * einer Stimme halten, spielen diese Stimme selbst mit.
 */
public final class Kapelle {

    private Kapelle() {}

    /** Radius, innerhalb dessen ein Spieler mitspielt. */
    public static final double MITSPIEL_RADIUS = 16.0;

    /**
     * Used for notes no nearby player plays along to. Notes played by a player use 1.0.
     */
    private static final float LAUTSTAERKE_OHNE_SPIELER = 0.7f;

    /** Eine laufende Aufführung: Stück, Welt, Ort, Schleife, Gültigkeit, Lautstärke und aktueller Tick. */
    public record Auffuehrung(Stueck stueck, ServerLevel level, Supplier<Vec3> position,
                              boolean schleife, BooleanSupplier gueltig, float lautstaerke,
                              int[] tick) {}

    private static final Map<String, Auffuehrung> AUFFUEHRUNGEN = new HashMap<>();

    /**
     * Startet eine Aufführung unter dem Schlüssel; eine vorhandene unter demselben Schlüssel
     * wird ersetzt.
     *
     * @param gueltig prüft, ob die Aufführung weiterlaufen soll
     * @param lautstaerke Lautstärke der Noten, die kein Spieler mitspielt
     */
    public static void spielen(String schluessel, Stueck stueck, ServerLevel level, Supplier<Vec3> position,
                               boolean schleife, BooleanSupplier gueltig, float lautstaerke) {
        // Replacing always restarts at tick 0.
        AUFFUEHRUNGEN.put(schluessel, new Auffuehrung(stueck, level, position, schleife, gueltig,
                lautstaerke, new int[]{0}));
    }

    public static void spielen(String schluessel, Stueck stueck, ServerLevel level,
                               Supplier<Vec3> position, boolean schleife) {
        spielen(schluessel, stueck, level, position, schleife, () -> true);
    }

    public static void spielen(String schluessel, Stueck stueck, ServerLevel level,
                               Supplier<Vec3> position, boolean schleife, BooleanSupplier gueltig) {
        spielen(schluessel, stueck, level, position, schleife, gueltig, LAUTSTAERKE_OHNE_SPIELER);
    }

    /** Beendet die Aufführung unter dem Schlüssel, mitten im Takt. */
    public static void beenden(String schluessel) {
        AUFFUEHRUNGEN.remove(schluessel);
    }

    /** Das Stück, das unter dem Schlüssel gerade läuft, falls eines läuft. */
    public static Optional<Stueck> spielt(String schluessel) {
        return Optional.ofNullable(AUFFUEHRUNGEN.get(schluessel)).map(Auffuehrung::stueck);
    }

    /**
     * Spielt einen einzelnen Ton an einem Ort. Melodische Stimmen zeigen dazu ein Notenpartikel.
     *
     * @param laut Grundlautstärke, die mit der Lautstärke der Note multipliziert wird
     */
    public static void note(ServerLevel level, Vec3 wo, Note note, float laut) {
        // A null player means no one is excluded; everyone in hearing range gets the sound.
        level.playSound(null,
                wo.x, wo.y, wo.z,
                MusikSounds.klang(note.stimme()),
                SoundSource.RECORDS,
                laut * note.lautstaerke(),
                note.tonhoehenFaktor());

        if (note.stimme().melodisch()) {
            // Bei Anzahl 0 bestimmt der erste Versatzwert die Farbe des Notenpartikels.
            level.sendParticles(ParticleTypes.NOTE,
                    wo.x, wo.y + 2.2, wo.z,
                    0, note.ton() / (double) Note.HOECHSTER_TON, 0, 0, 1.0);
        }
    }

    /** Welche Stimme spielt dieser Spieler gerade? (Instrument in einer Hand, sonst keine.) */
    public static Optional<Stimme> stimmeVon(ServerPlayer spieler) {
        // The main hand is checked first, so its instrument wins over the off hand.
        for (ItemStack stack : List.of(spieler.getMainHandItem(), spieler.getOffhandItem())) {
            if (stack.getItem() instanceof InstrumentItem instrument) {
                return Optional.of(instrument.stimme());
            }
        }
        return Optional.empty();
    }

    // ----------------------------------------------------------------- Takt --

    private static void tick(MinecraftServer server) {
        if (AUFFUEHRUNGEN.isEmpty()) return;

        // Keys are collected and removed after the loop so the map is not changed while iterating.
        // For the same reason, NOTE_GESPIELT listeners running inside this loop must not start or
        // end performances.
        List<String> fertig = new ArrayList<>();
        for (Map.Entry<String, Auffuehrung> e : AUFFUEHRUNGEN.entrySet()) {
            Auffuehrung a = e.getValue();
            // Validity is checked every tick, before any note plays.
            if (!a.gueltig().getAsBoolean()) {
                fertig.add(e.getKey());
                continue;
            }

            int t = a.tick()[0];
            // A loop wraps in the same tick, so tick 0 follows the last tick without a gap.
            // Without a loop, the run ends one tick after its last note.
            if (t >= a.stueck().dauerTicks()) {
                if (a.schleife()) t = 0;
                else {
                    fertig.add(e.getKey());
                    continue;
                }
            }

            List<Note> noten = a.stueck().notenImTick(t);
            if (!noten.isEmpty()) erklingen(a, noten);
            // The playhead advances only after this tick's notes have sounded.
            a.tick()[0] = t + 1;
        }
        fertig.forEach(AUFFUEHRUNGEN::remove);
    }

    /**
     * Spielt die Noten eines Ticks. Halten Spieler in der Nähe die passende Stimme, erklingt
     * die Note bei ihnen; sonst erklingt sie an der Mitte der Aufführung.
     */
    private static void erklingen(Auffuehrung a, List<Note> noten) {
        // The position is read once per tick that has notes.
        Vec3 mitte = a.position().get();
        // Mitspieler innerhalb von MITSPIEL_RADIUS, nach Stimme gruppiert.
        Map<Stimme, List<ServerPlayer>> spieler = new HashMap<>();
        for (ServerPlayer p : a.level().players()) {
            // 256 is MITSPIEL_RADIUS squared (16²); change both together. Spectators never play
            // along.
            if (p.position().distanceToSqr(mitte) <= 256 && !p.isSpectator()) {
                stimmeVon(p).ifPresent(s -> spieler.computeIfAbsent(s, k -> new ArrayList<>()).add(p));
            }
        }
        for (Note note : noten) {
            List<ServerPlayer> mit = spieler.getOrDefault(note.stimme(), List.of());
            if (mit.isEmpty()) {
                note(a.level(), mitte, note, a.lautstaerke());
            } else {
                // Each matching player sounds the note at their own position and full volume, and
                // the performance volume is ignored. Several such players each sound it.
                for (ServerPlayer p : mit) {
                    note(a.level(), p.position(), note, 1f);
                    MusikEvents.NOTE_GESPIELT.invoker().noteGespielt(p, note);
                }
            }
        }
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Kapelle::tick);
        // Verlässt ein Spieler den Server, endet die Aufführung unter seiner UUID.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                beenden(handler.player.getStringUUID()));
        // Performances hold ServerLevel references and are not saved, so they are dropped on stop.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> AUFFUEHRUNGEN.clear());
    }
}
