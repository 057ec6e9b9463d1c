package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenreparatur;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festabend.Kirmesbummel;
import io.github.galvoto.schuetzenfest.festabend.Zeltfeier;
import io.github.galvoto.schuetzenfest.festbesuch.Besuchszeit;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.kirmes.Schausteller;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Das Dorf zieht zum Festplatz – zu Fuß.
 *
 * <p>Solange das Fest läuft, die Phase am Festplatz spielt und die Besuchszeit es erlaubt, bekommen
 * die Bewohner des gastgebenden Dorfes ein Gehziel an einem Treffpunkt des Festplatzes, oder an der
 * Kirmes, wenn sie dort bummeln. Das Ziel wechselt nach einer zufälligen Zeit.</p>
 *
 * <p>Die Gänge merkt sich nur der Server; beim Beenden wird alles vergessen.</p>
 */
public final class Festgang {

    /** Wie oft gedacht wird. Ticks. */
    static final int TAKT = 20;
    /** Wie oft gesucht wird. */
    static final int SUCHE = 200;
    /** So viele Ticks hält ein Gang, bevor ein neues Ziel gewählt wird. */
    static final int ZIELWECHSEL_MIN = 400;
    /**
     * The upper bound is inclusive through nextInt(MIN, MAX + 1): 400 to 900 ticks, 20 to 45
     * seconds at 20 ticks per second.
     */
    static final int ZIELWECHSEL_MAX = 900;
    /**
     * Speed modifier handed to WalkTarget.
     */
    static final float GEHTEMPO = 0.5F;

    /** Höchstens so viele Bewohner gehen mit. */
    public static final int MAX = 200;

    /** Die Phasen, in denen das Dorf am Festplatz ist. */
    public static final Set<FestPhase> AM_FESTPLATZ = EnumSet.of(
            FestPhase.FESTZELT_ABEND, FestPhase.PARADE, FestPhase.PREISSCHIESSEN,
            FestPhase.KOENIGSSCHIESSEN, FestPhase.KROENUNG, FestPhase.KINDERSCHUETZENFEST);

    // =================================================================== Zustand

    private record Gang(BlockPos ziel, long wechsel, boolean kirmes) {}
    /** Wer gerade auf dem Weg ist. */
    private static final Map<UUID, Gang> GAENGE = new HashMap<>();
    /** Die zuletzt gefundenen Bewohner. */
    private static List<Villager> bewohner = List.of();
    /**
     * 0 makes the first active pass search at once.
     */
    private static long naechsteSuche;

    private Festgang() {
    }

    // =================================================================== Denken


    /**
     * Muss das Dorf zur Festwiese?
     */
    public static boolean gehtZumFest(FestPhase phase, long tageszeit) {
        return AM_FESTPLATZ.contains(phase) && !Besuchszeit.heimgehen(phase, tageszeit);
    }

    /**
     * Wie viele gerade auf dem Weg sind.
     */
    public static int anzahl() {
        return GAENGE.size();
    }

    /** Geht dieser gerade?*/
    public static boolean geht(Villager v) {
        return GAENGE.containsKey(v.getUUID());
    }

    private static void tick(MinecraftServer server) {
        long jetzt = server.getTickCount();
        // Only every TAKT-th tick does work.
        if (jetzt % TAKT != 0) return;

        ServerLevel level = server.overworld();
        Festzustand z = Festablauf.lesen(server);
        Optional<Dorf> dorf = z.aktiv() && z.status() == Festzustand.Status.LAEUFT
                ? Festbesuch.gastgeber(server) : Optional.empty();
        long tageszeit = Besuchszeit.tageszeit(level.getOverworldClockTime());

        // Any missing condition drops all state, so the next active pass starts with a fresh
        // search.
        if (dorf.isEmpty() || !gehtZumFest(z.phase(), tageszeit) ||
              !level.isLoaded(dorf.get().zentrum())) {
            beenden();
            return;
        }
        List<Festbesuch.Treffpunkt> treffpunkte = Festbesuch.amFestplatz(level, dorf.get(), z.phase());
        if (treffpunkte.isEmpty()) {
            beenden();
            return;
        }

        List<Festbesuch.Treffpunkt> kirmes = Festbesuch.kirmesAmAbend(level, dorf.get(), z.phase());
        boolean party = z.phase() == FestPhase.FESTZELT_ABEND;

        // Searches happen every SUCHE ticks, i.e. every tenth pass.
        if (jetzt >= naechsteSuche) {
            naechsteSuche = jetzt + SUCHE;
            bewohner = Festteilnehmer.bewohner(level, dorf.get(), MAX).stream()
                    // Präsident, Schausteller und Gäste gehen eigene Wege.
                    .filter(v -> !Praesident.ist(v) && !Schausteller.ist(v) && !Festbesuch.istGast(v))
                    .toList();
            Set<UUID> da = new HashSet<>();
            bewohner.forEach(v -> da.add(v.getUUID()));
            // Drops walks of villagers no longer found, so GAENGE never outgrows the current list.
            GAENGE.keySet().retainAll(da);   // Gänge derer vergessen, die nicht mehr dabei sind
        }

        // The list can be up to SUCHE ticks old, so villagers may have died, fallen asleep or
        // mounted since; those are skipped.
        for (Villager v : bewohner) {
            if (v.isRemoved() || !v.isAlive() || v.isNoAi() || v.isSleeping() || v.isPassenger()
                    || Zeltfeier.feiert(v) || Hallenreparatur.hilft(v)) continue;

            // Beim Festzeltabend bleibt das Dorf wach.
            if (party) Kirmesbummel.wachHalten(v);

            // Wer auf der Kirmes ist, kehrt dahin zurück.
            boolean zurKirmes = !kirmes.isEmpty() && Kirmesbummel.aufDerKirmes(v);

            Gang g = GAENGE.get(v.getUUID());
            // A new target is picked when there is none, when its time ran out, or when the
            // villager's fair state flipped.
            if (g == null || jetzt >= g.wechsel() || g.kirmes() != zurKirmes) {
                g = new Gang(
                        Festbesuch.zielWaehlen(level, zurKirmes ? kirmes : treffpunkte),
                        jetzt + ThreadLocalRandom.current().nextInt(ZIELWECHSEL_MIN, ZIELWECHSEL_MAX + 1),
                        zurKirmes);
                GAENGE.put(v.getUUID(), g);
            }

            // Schon da? Dann steht er, bis sich die Wahl dreht.
            double dx = v.getX() - (g.ziel().getX() + 0.5);
            double dz = v.getZ() - (g.ziel().getZ() + 0.5);
            // Horizontal distance only, radius 3 blocks (squared 9). Inside it no walk target is
            // set, so the villager stands.
            if (dx * dx + dz * dz > 3 * 3) {
                v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(g.ziel(), GEHTEMPO, 1));
            }
        }
    }

    /** Vergisst alle Gänge und Bewohner. */
    private static void beenden() {
        GAENGE.clear();
        bewohner = List.of();
        // Forces a search on the next active pass.
        naechsteSuche = 0;
    }

    /** Registriert den Takt. Beim Stoppen des Servers wird alles vergessen. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Festgang::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> beenden());
    }
}
