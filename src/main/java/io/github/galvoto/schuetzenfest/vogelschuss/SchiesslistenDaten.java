/*
 * Keeps the shooting queues of every box, together with the last-known player names, as saved
 * world data so a server restart does not lose them. Loading decodes each stored entry of
 * dimension, box and queue state and rebuilds it as a live queue in the private constructor.
 * Saving turns every live queue back into an entry and keeps names only for players still standing
 * in a queue. Schiessliste reaches both maps through von and changes them directly, so it has to
 * call setDirty afterwards; otherwise the change is not written.
 */
package io.github.galvoto.schuetzenfest.vogelschuss;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Schiessreihe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Die Schießlisten als gespeicherte Weltdaten, damit ein Neustart des Servers keine Reihe löscht.
 */
final class SchiesslistenDaten extends SavedData {
    /** Der Schlüssel einer Reihe: Dimension und Kasten. */
    record Schluessel(ResourceKey<Level> dimension, BlockPos kasten) {}

    /** Eine gespeicherte Reihe. */
    private record Eintrag(ResourceKey<Level> dimension, BlockPos kasten,
                           Schiessreihe.Zustand zustand) {}

    /** Der Abschnitt wird als sein Name gespeichert; ein unbekannter Name liest sich als Preisschießen. */
    private static final Codec<Schiessreihe.Abschnitt> ABSCHNITT_CODEC = Codec.STRING
            .xmap(n -> n.equals(Schiessreihe.Abschnitt.KOENIGSSCHUSS.name())
                    ? Schiessreihe.Abschnitt.KOENIGSSCHUSS : Schiessreihe.Abschnitt.PREISSCHIESSEN, Enum::name);

    /** Der Zustand einer Reihe; fehlende Felder bekommen ihre Vorgaben. */
    private static final Codec<Schiessreihe.Zustand> ZUSTAND_CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.listOf().fieldOf("teilnehmer").forGetter(Schiessreihe.Zustand::teilnehmer),
            UUIDUtil.CODEC.listOf().optionalFieldOf("bewerber", List.of()).forGetter(Schiessreihe.Zustand::bewerber),
            ABSCHNITT_CODEC.optionalFieldOf("abschnitt", Schiessreihe.Abschnitt.PREISSCHIESSEN).forGetter(Schiessreihe.Zustand::abschnitt),
            Codec.BOOL.optionalFieldOf("bewerbung_offen", true).forGetter(Schiessreihe.Zustand::bewerbungOffen),
            UUIDUtil.CODEC.optionalFieldOf("aufgerufen").forGetter(Schiessreihe.Zustand::aufgerufen),
            Codec.INT.optionalFieldOf("rest_ticks", 600).forGetter(Schiessreihe.Zustand::restTicks),
            Codec.INT.optionalFieldOf("rest_schuesse", 1).forGetter(Schiessreihe.Zustand::restSchuesse)
    ).apply(i, Schiessreihe.Zustand::new));

    /**
     * The queue state sits nested under "liste", next to the dimension and box position that make
     * up its key.
     */
    private static final Codec<Eintrag> EINTRAG_CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(Eintrag::dimension),
            BlockPos.CODEC.fieldOf("kasten").forGetter(Eintrag::kasten),
            ZUSTAND_CODEC.fieldOf("liste").forGetter(Eintrag::zustand)
    ).apply(i, Eintrag::new));

    /**
     * Loading hands the entries and names to the private constructor; saving reads them back
     * through eintraege and namenDerTeilnehmer.
     */
    private static final Codec<SchiesslistenDaten> CODEC = RecordCodecBuilder.create(i -> i.group(
            EINTRAG_CODEC.listOf().fieldOf("listen").forGetter(SchiesslistenDaten::eintraege),
            // Gespeichert werden nur die Namen derer, die noch in einer Reihe stehen.
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.STRING).optionalFieldOf("namen", Map.of()).forGetter(SchiesslistenDaten::namenDerTeilnehmer)
    ).apply(i, SchiesslistenDaten::new));

    private static final SavedDataType<SchiesslistenDaten> TYPE = new SavedDataType<>(
            Schuetzenfest.id("schiesslisten"), SchiesslistenDaten::new, CODEC, null);

    /**
     * Insertion order is kept, so the tick visits queues, and saving writes them, in the order
     * they were created or loaded.
     */
    final Map<Schluessel, Schiessreihe> reihen = new LinkedHashMap<>();
    /** Die zuletzt bekannten Spielernamen, für Ansagen über Spieler, die nicht online sind. */
    final Map<UUID, String> namen = new HashMap<>();

    /** Die leeren Daten einer neuen Welt. */
    SchiesslistenDaten() {
    }

    private SchiesslistenDaten(List<Eintrag> eintraege, Map<UUID, String> namen) {
        for (Eintrag eintrag : eintraege) {
            // The saved state is combined with the current SCHUESSE_JE_AUFRUF and ZEIT_TICKS
            // constants rather than with stored ones.
            Schiessreihe reihe = Schiessreihe.aus(Schiessliste.SCHUESSE_JE_AUFRUF, Schiessliste.ZEIT_TICKS, eintrag.zustand());
            // Leere Reihen werden nicht übernommen.
            if (!reihe.istLeer()) {
                // The key uses an immutable position to match the keys Schiessliste builds with
                // kasten.immutable(), so map lookups find this queue.
                reihen.put(new Schluessel(eintrag.dimension(), eintrag.kasten().immutable()), reihe);
            }
        }
        // A name whose player is no longer in any queue is still loaded, but the next save drops
        // it again.
        this.namen.putAll(namen);
    }

    static SchiesslistenDaten von(MinecraftServer server) {
        // Loads the data from the world on first use or creates the empty data, and returns that
        // same instance on later calls.
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Nur die Namen derer, die noch in einer Reihe stehen. */
    private Map<UUID, String> namenDerTeilnehmer() {
        // A player queued at two boxes is put twice with the same name; a player with no recorded
        // name is left out, so Schiessliste.name shows the UUID string instead.
        Map<UUID, String> auswahl = new HashMap<>();
        for (Schiessreihe reihe : reihen.values()) {
            for (UUID uuid : reihe.teilnehmer()) {
                String name = namen.get(uuid);
                if (name != null) auswahl.put(uuid, name);
            }
        }
        return auswahl;
    }

    private List<Eintrag> eintraege() {
        List<Eintrag> liste = new ArrayList<>();
        // Each entry holds a snapshot of the queue's state taken through reihe.zustand().
        reihen.forEach((schluessel, reihe) -> liste.add(new Eintrag(schluessel.dimension(), schluessel.kasten(), reihe.zustand())));
        return liste;
    }
}
