package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Merkt sich, welche Blöcke die Hallenreparatur nachgebaut hat und wann, damit eine Stelle, die
 * danach wieder entfernt wurde, nicht gleich erneut gesetzt wird. Einträge verfallen nach
 * {@link HallenreparaturBaustelle#ABKLINGZEIT}.
 */
public final class HallenreparaturNachbau {

    /**
     * pos and zeit are the stored field names; renaming them stops saved data from loading.
     */
    public record Eintrag(BlockPos pos, long zeit) {
        public static final Codec<Eintrag> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Eintrag::pos),
                Codec.LONG.fieldOf("zeit").forGetter(Eintrag::zeit)
        ).apply(i, Eintrag::new));
    }

    /**
     * This is the list instance the cached map was built from, compared by identity.
     */
    private static @Nullable List<Eintrag> quelle;
    private static Map<Long, Long> karte = Map.of();

    private HallenreparaturNachbau() {
    }

    /** Wurde an dieser Stelle vor kurzem nachgebaut? */
    static boolean frisch(final ServerLevel level, final BlockPos pos) {
        final Long zuletzt = karte(level).get(pos.asLong());
        // An age strictly below 24000 ticks counts as fresh; at exactly 24000 the spot may be
        // rebuilt.
        return zuletzt != null && level.getGameTime() - zuletzt < HallenreparaturBaustelle.ABKLINGZEIT;
    }

    /** Merken, dass diese Stelle jetzt nachgebaut wurde. */
    static void merken(final ServerLevel level, final BlockPos pos) {
        final long schluessel = pos.asLong();
        final List<Eintrag> liste = new ArrayList<>();
        // Any older record for this position is replaced, so the list holds at most one per spot.
        for (final Eintrag e : level.getAttachedOrElse(Hallenreparatur.NACHGEBAUT, List.<Eintrag>of())) {
            if (e.pos().asLong() != schluessel) {
                liste.add(e);
            }
        }
        liste.add(new Eintrag(pos.immutable(), level.getGameTime()));
        // A new list instance is stored each time, which makes karte rebuild its map on the next
        // call.
        level.setAttached(Hallenreparatur.NACHGEBAUT, List.copyOf(liste));
    }

    /** Tilgt Einträge, die älter als die Abklingzeit sind. */
    static void aufraeumen(final ServerLevel level) {
        final List<Eintrag> alt = level.getAttached(Hallenreparatur.NACHGEBAUT);
        if (alt == null) {
            return;
        }
        final long jetzt = level.getGameTime();
        final List<Eintrag> rest = alt.stream().filter(e -> jetzt - e.zeit() < HallenreparaturBaustelle.ABKLINGZEIT).toList();
        if (rest.isEmpty()) {
            level.removeAttached(Hallenreparatur.NACHGEBAUT);
        } else if (rest.size() != alt.size()) {
            level.setAttached(Hallenreparatur.NACHGEBAUT, rest);
        }
    }

    public static void vergessen() {
        quelle = null;
        karte = Map.of();
    }

    /** Zwischengespeicherte Zuordnung pos → Zeit, neu aufgebaut, sobald sich die Liste ändert. */
    private static Map<Long, Long> karte(final ServerLevel level) {
        final List<Eintrag> liste = level.getAttachedOrElse(Hallenreparatur.NACHGEBAUT, List.of());
        // This compares lists by identity, not content, so any newly stored list triggers a
        // rebuild.
        if (liste != quelle) {
            final Map<Long, Long> neu = new HashMap<>();
            for (final Eintrag e : liste) {
                neu.merge(e.pos().asLong(), e.zeit(), Math::max); // bei mehreren Einträgen zählt der jüngste
            }
            quelle = liste;
            karte = neu;
        }
        return karte;
    }
}
