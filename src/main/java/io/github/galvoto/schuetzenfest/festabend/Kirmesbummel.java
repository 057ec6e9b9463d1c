package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.kirmes.Fahrgeschaeft;
import io.github.galvoto.schuetzenfest.kirmes.Schausteller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.AABB;

/**
 * Der Kirmesbummel der Dorfbewohner: Fahrgeschaefte und Schausteller sind
 * Treffpunkte, und wer dort steht, wird eine Weile in IDLE gehalten.
 */
public final class Kirmesbummel {
    private Kirmesbummel() {}

    /** Suchweite nach Fahrgeschaeften und Schaustellern (Bloecke Radius). */
    public static final int KIRMES_SUCHE = 128;

    /** Ist dieser Dorfbewohner gerade auf der Kirmes? Altkoenige nie. */
    public static boolean aufDerKirmes(Villager v) {
        // Altkoenige are excluded before the UUID roll. Who is at the fair changes only with the
        // server tick, not with stored state.
        return !Generation.altkoenig(v) && KirmesbummelRegeln.aufDerKirmes(
                v.getUUID(), v.level().getServer().getTickCount());
    }

    /**
     * Die Treffpunkte im Bereich: jedes Fahrgeschaeft so oft, wie es anzieht,
     * dazu jeder Schausteller einmal.
     */
    public static List<Festbesuch.Treffpunkt> treffpunkte(ServerLevel level, AABB bereich) {
        List<Festbesuch.Treffpunkt> ziele = new ArrayList<>();
        // Each ride is added anziehung() times, so it counts that many times in the list. A value
        // of 0 or less adds no entry.
        for (Fahrgeschaeft f : level.getEntitiesOfClass(Fahrgeschaeft.class, bereich, Entity::isAlive)) {
            for (int i = 0; i < f.anziehung(); i++) {
                ziele.add(new Festbesuch.Treffpunkt(f.blockPosition(), 3, 7, false));
            }
        }
        // Schausteller always count exactly once, whatever else is nearby.
        for (Villager s : level.getEntitiesOfClass(Villager.class, bereich,
                v -> v.isAlive() && Schausteller.ist(v))) {
            ziele.add(new Festbesuch.Treffpunkt(s.blockPosition(), 2, 4, true));
        }
        return ziele;
    }

    /** Gibt es in der Naehe von ort ein Fahrgeschaeft oder einen Schausteller? */
    public static boolean kirmesNah(ServerLevel level, BlockPos ort) {
        // Inflate adds to each side, so the box is 257 blocks across horizontally and 97 high.
        AABB luft = new AABB(ort).inflate(KIRMES_SUCHE, 48, KIRMES_SUCHE);
        return !level.getEntitiesOfClass(Fahrgeschaeft.class, luft, Entity::isAlive).isEmpty()
                || !level.getEntitiesOfClass(Villager.class, luft,
                v -> v.isAlive() && Schausteller.ist(v)).isEmpty();
    }

    /** So viele Ticks bleibt ein Dorfbewohner nach wachHalten in IDLE. */
    static final int WACH_TICKS = 40;

    /** Dorfbewohner und der Tick, bis zu dem sie wach gehalten werden. */
    private static final Map<Villager, Long> WACH = new HashMap<>();

    /** Haelt den Dorfbewohner die naechsten WACH_TICKS Ticks in IDLE. */
    public static void wachHalten(Villager v) {
        // Calling again overwrites the deadline, so it extends rather than stacks. The entry
        // survives up to and including tick now + 40.
        WACH.put(v, v.level().getServer().getTickCount() + (long) WACH_TICKS);
    }

    /**
     * Runs at the end of every server tick and pushes each held villager back into IDLE for as
     * long as its entry lasts.
     */
    private static void tick(MinecraftServer server) {
        // Fast path: nothing is held.
        if (WACH.isEmpty()) return;
        long jetzt = server.getTickCount();
        WACH.entrySet().removeIf(e -> {
            Villager v = e.getKey();
            // Expired, removed and dead villagers are dropped before their brain is touched.
            if (e.getValue() < jetzt || v.isRemoved() || !v.isAlive()) return true;
            // Schlafende nicht wecken
            if (!v.isSleeping() && !v.getBrain().isActive(Activity.IDLE)) {
                v.getBrain().setActiveActivityIfPossible(Activity.IDLE);
            }
            return false;
        });
    }

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Kirmesbummel::tick);
        // Cleared on stop so villagers of a stopped server are not held into the next one.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> WACH.clear());
    }
}
