package io.github.galvoto.schuetzenfest.vogelschuss;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Die Schießmeister — die Liste der Spieler, denen abgeschossene Vogelteile
 * zugeführt werden.
 *
 * <p>Serverweit gespeichert als {@link SavedData}.
 */
public final class Schiessmeister extends SavedData {

    /**
     * Die gespeicherte Form ist eine <em>Liste</em> der Schützen-UUIDs in
     * Einfügereihenfolge.
     */
    private static final Codec<Schiessmeister> CODEC = UUIDUtil.CODEC.listOf()
        .xmap(Schiessmeister::new, s -> new ArrayList<>(s.spieler));

    /**
     * A single entry per server, keyed by this id. A missing entry is created empty through the
     * no-argument constructor.
     */
    private static final SavedDataType<Schiessmeister> TYPE = new SavedDataType<>(
        Schuetzenfest.id("schiessmeister"),
        Schiessmeister::new,
        CODEC,
        null);

    /**
     * LinkedHashSet drops duplicate UUIDs and keeps insertion order, which the codec writes back
     * as a list.
     */
    private final Set<UUID> spieler = new LinkedHashSet<>();

    public Schiessmeister() {
    }

    private Schiessmeister(List<UUID> liste) {
        // Duplicates in a stored list collapse here. Loading never marks the data dirty.
        this.spieler.addAll(liste);
    }

    /** Die Liste dieses Servers. */
    public static Schiessmeister von(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Wer auf der Liste steht. */
    public Set<UUID> alle() {
        // This is a read-only live view. Changes must go through ernennen or entlassen so that
        // setDirty is called.
        return Collections.unmodifiableSet(spieler);
    }

    /** @return {@code true}, wenn der Eintrag neu war (sonst stand er schon in der Liste). */
    public boolean ernennen(UUID spieler) {
        // Only a real change marks the data dirty, so repeated appointments do not cause a save.
        boolean neu = this.spieler.add(spieler);
        if (neu) {
            setDirty();
        }
        return neu;
    }

    /** @return {@code true}, wenn der Eintrag entfernt wurde. */
    public boolean entlassen(UUID spieler) {
        boolean warDa = this.spieler.remove(spieler);
        if (warDa) {
            setDirty();
        }
        return warDa;
    }

    public boolean ist(UUID spieler) {
        return this.spieler.contains(spieler);
    }
}
