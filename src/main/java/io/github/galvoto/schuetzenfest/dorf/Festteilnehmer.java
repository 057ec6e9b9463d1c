package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.umzug.KutscheEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wer beim Fest mitmachen kann.
 *
 * <p>Gesucht wird im Dorf und rund um die Festwiese. Ausgenommen sind Kinder, Schlafende,
 * Handelnde, Reitende, Bewohner ohne KI und Bewohner im Dienst.</p>
 */
public final class Festteilnehmer {

    /** Rand um die Festwiese, in dem noch gesucht wird. */
    static final int WIESE_RAND = 32;
    /** Wie weit nach oben und unten gesucht wird. */
    static final int HOEHE = 32;

    private Festteilnehmer() {}

    /**
     * Die Bewohner, die mitmachen können, nach Abstand zum Sortierpunkt geordnet.
     *
     * <p>Höchstens {@code hoechstens} Bewohner, die nächsten zuerst.</p>
     */
    public static List<Villager> bewohner(ServerLevel level, Dorf dorf, int hoechstens, Vec3 sortierpunkt) {
        // The UUID key removes duplicates from overlapping boxes; putIfAbsent keeps the first
        // instance found.
        Map<UUID, Villager> gefunden = new LinkedHashMap<>();
        // Die Bereiche können sich überschneiden; jeder Bewohner zählt nur einmal.
        for (AABB bereich : bereiche(dorf)) {
            for (Villager v : level.getEntitiesOfClass(Villager.class, bereich, Festteilnehmer::kannMitmachen)) {
                gefunden.putIfAbsent(v.getUUID(), v);
            }
        }
        List<Villager> liste = new ArrayList<>(gefunden.values());
        // Squared distance gives the same order without a square root.
        liste.sort(Comparator.comparingDouble(v -> v.position().distanceToSqr(sortierpunkt)));
        // A negative limit yields an empty list. subList is copied so the result does not hold a
        // view of liste.
        return liste.size() > hoechstens
                ? new ArrayList<>(liste.subList(0, Math.max(0, hoechstens))) : liste;
    }

    /** Wie oben, sortiert nach Abstand zur Dorfmitte. */
    public static List<Villager> bewohner(ServerLevel level, Dorf dorf, int hoechstens) {
        return bewohner(level, dorf, hoechstens, Vec3.atCenterOf(dorf.zentrum()));
    }

    /**
     * Kann dieser Bewohner mitmachen?
     */
    public static boolean kannMitmachen(Villager v) {
        return v.isAlive() && !v.isRemoved() && !v.isBaby() && !v.isSleeping()
                && !v.isNoAi() && !v.isTrading() && !v.isPassenger()
                && !Dienst.imDienst(v);
    }

    /**
     * Ruft das Dorf auf die Plätze.
     *
     * <p>Schlafende werden geweckt, Reitende steigen ab – außer aus einer Kutsche.</p>
     */
    public static void aufrufen(ServerLevel level, Dorf dorf) {
        for (AABB bereich : bereiche(dorf)) {
            // Broader than kannMitmachen: sleeping and riding villagers are taken here, since they
            // are handled below.
            for (Villager v : level.getEntitiesOfClass(Villager.class, bereich,
                    b -> b.isAlive() && !b.isBaby() && !b.isNoAi() && !b.isTrading()
                            && !Dienst.imDienst(b))) {
                if (v.isSleeping()) v.stopSleeping();
                // Wer in einer Kutsche sitzt, bleibt sitzen.
                if (v.isPassenger() && !(v.getVehicle() instanceof KutscheEntity)) v.stopRiding();
            }
        }
    }

    /** Die Suchbereiche: das Dorf und, falls vorhanden, die Festwiese mit Rand. */
    static List<AABB> bereiche(Dorf dorf) {
        List<AABB> liste = new ArrayList<>();
        // One-block box around the centre grown by 300 horizontally and HOEHE vertically: about
        // 601 by 65 by 601 blocks.
        liste.add(new AABB(dorf.zentrum()).inflate(300.0, HOEHE, 300.0));
        dorf.festwiese().ifPresent(w -> {
            var von = w.von();
            var bis = w.bis();
            // The box runs between the lower corners of von and bis, so the bis block lies outside
            // before inflating; the WIESE_RAND margin covers it.
            liste.add(new AABB(Vec3.atLowerCornerOf(von), Vec3.atLowerCornerOf(bis))
                    .inflate(WIESE_RAND, HOEHE, WIESE_RAND));
        });
        return liste;
    }
}
