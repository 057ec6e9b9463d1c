/*
 * Runs the parade phase as a three-stage sequence driven by the server tick: villagers gathered
 * near a parade location are placed in a Karree, the vorstand walks along it, and then the glied
 * marches past the tribune. festGeaendert starts or ends a run when the PARADE phase begins or
 * ends. tick advances the single run held in the static field laufend, moving villagers, counting
 * nearby players and switching stage once the stage's duration (and, for ANTRETEN, alignment) is
 * reached. The static flags wartet and ausfall carry a deferred start and a failed start over to
 * later ticks. abschliessen awards medals, releases the villagers and reports the phase as
 * finished to Festuhr.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festuhr;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.fest.Tagesablauf;
import io.github.galvoto.schuetzenfest.generation.Altkoenige;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;
import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.musik.Repertoire;
import io.github.galvoto.schuetzenfest.orden.Orden;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.umzug.Karree;
import io.github.galvoto.schuetzenfest.umzug.MitlaufZaehler;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

/**
 * Die Parade: das Karree tritt auf dem Paradeplatz an, wird vom Vorstand
 * abgeschritten und marschiert dann an der Tribuene vorbei.
 */
public final class DorfParade {

    private DorfParade() {
    }

    public static final String KAPELLE = "parade";

    public static final String ANSAGE_UM_NEUN = "parade.schuetzenfest.ansage.um_neun";
    public static final String ANSAGE_ANTRETEN = "parade.schuetzenfest.ansage.antreten";
    public static final String ANSAGE_ABSCHREITEN =
            "parade.schuetzenfest.ansage.abschreiten";
    public static final String ANSAGE_ABSCHREITEN_KOENIG =
            "parade.schuetzenfest.ansage.abschreiten_koenig";
    public static final String ANSAGE_VORBEIMARSCH =
            "parade.schuetzenfest.ansage.vorbeimarsch";
    public static final String ANSAGE_VORBEIMARSCH_KOENIG =
            "parade.schuetzenfest.ansage.vorbeimarsch_koenig";
    public static final String ANSAGE_ENDE = "parade.schuetzenfest.ansage.ende";
    public static final String ANSAGE_AUSFALL = "parade.schuetzenfest.ansage.ausfall";

    /** Mindestdauer des Antretens. */
    public static final int ANTRETEN_TICKS = 400;

    /**
     * Default size of the Karree, used when the location comes from Umzugsplaene or from a route
     * end, since only a Paradeplatz supplies its own measurements through masse.
     */
    static final double STANDARD_BREITE = 31.0;
    static final double STANDARD_TIEFE = 30.0;
    static final double RAND = 2.0;

    /**
     * Returns {width, depth} for a Karree in front of the tribune point. Depth is the distance
     * from the tribune to the far edge in the view direction. Width is twice the shorter side
     * distance, so the Karree stays centred on the tribune. The +1 on bis covers the whole last
     * block. Example: von x=0/z=0, bis x=39/z=29, blick +X, tribune at x=10, z=15: depth 40-10=30,
     * width 2*min(15,15)=30, result {max(6,26), max(8,28)} = {26, 28}.
     */
    static double[] masse(Paradeplatz p) {
        var t = p.tribuenePunkt();
        double minX = p.von().getX(), maxX = p.bis().getX() + 1;
        double minZ = p.von().getZ(), maxZ = p.bis().getZ() + 1;
        int bx = p.blick().getStepX(), bz = p.blick().getStepZ();
        double tiefe, breite;
        if (bx != 0) {
            tiefe = bx > 0 ? maxX - t.x : t.x - minX;
            breite = 2 * Math.min(t.z - minZ, maxZ - t.z);
        } else {
            tiefe = bz > 0 ? maxZ - t.z : t.z - minZ;
            breite = 2 * Math.min(t.x - minX, maxX - t.x);
        }
        return new double[]{
                Math.max(6.0, breite - 2 * RAND),
                Math.max(8.0, tiefe - RAND)
        };
    }

    /**
     * Tolerance for angetreten, in blocks; it is compared as a squared distance.
     */
    static final double ANGETRETEN_ABSTAND = 3.0;

    /** Laengstens so lange wird auf das Antreten gewartet. */
    public static final int ANTRETEN_MAX_TICKS = 3600;

    /**
     * Blocks covered per tick while walking or marching; the stage durations divide path lengths
     * by it.
     */
    public static final double SCHRITT = 0.1;

    /**
     * Extra ticks after the moving stages, so the last walker can arrive before the next stage.
     */
    public static final int PAUSE_TICKS = 60;

    /**
     * Added to half the Karree side to give the radius within which players are counted as taking
     * part.
     */
    public static final double DABEI_RADIUS = 8.0;

    enum Abschnitt { ANTRETEN, ABSCHREITEN, VORBEIMARSCH }

    /**
     * State of one run. tick counts within the current Abschnitt and is reset at each switch,
     * while gesamt counts the whole run and is passed to MitlaufZaehler.mitgelaufen.
     */
    private static final class Laufend {

        final ServerLevel level;
        final Karree karree;
        final List<Villager> vorstand;
        final List<Villager> glied;
        /** Ehrengaeste. Zaehlen nicht zum Karree. */
        final List<Villager> ehren = new ArrayList<>();
        final MitlaufZaehler zaehler = new MitlaufZaehler();
        Abschnitt abschnitt = Abschnitt.ANTRETEN;
        int tick;
        int gesamt;

        Laufend(ServerLevel level, Karree karree,
                List<Villager> vorstand, List<Villager> glied) {
            this.level = level;
            this.karree = karree;
            this.vorstand = vorstand;
            this.glied = glied;
        }

        /**
         * Stage length in ticks. ABSCHREITEN adds 1.5 blocks per vorstand member to match the
         * staggered start in bewegen. Example: abschreitLaenge 40 with 3 members gives ceil(44.5 /
         * 0.1) = 445, plus 60 = 505 ticks. ANTRETEN is only the minimum; tick may extend it.
         */
        int dauer() {
            return switch (abschnitt) {
                case ANTRETEN -> ANTRETEN_TICKS;
                case ABSCHREITEN -> (int) Math
                        .ceil((karree.abschreitLaenge() + 1.5 * vorstand.size()) / SCHRITT) + PAUSE_TICKS;
                case VORBEIMARSCH -> (int) Math
                        .ceil(karree.vorbeimarschLaenge(glied.size()) / SCHRITT) + PAUSE_TICKS;
            };
        }

        /**
         * Builds a fresh list on each call, so changes by the caller do not touch the run's lists.
         */
        List<Villager> alle() {
            var l = new ArrayList<>(vorstand);
            l.addAll(glied);
            return l;
        }

        List<Villager> mitEhren() {
            var l = alle();
            l.addAll(ehren);
            return l;
        }
    }

    /**
     * The one running parade; null while none runs.
     */
    private static Laufend laufend;

    /** Start nachholen, wenn die Parade beim Serverstart schon laeuft oder vor neun Uhr begann. */
    private static boolean wartet;
    /** Kein Paradeort gefunden; der Abschnitt wird im naechsten Tick beendet. */
    private static boolean ausfall;

    public static boolean laeuft() {
        return laufend != null;
    }

    /**
     * Reads the field once, so a concurrent reset to null cannot break the check halfway.
     */
    public static boolean marschiert(Villager v) {
        var l = laufend;
        return l != null
                && (l.vorstand.contains(v) || l.glied.contains(v) || l.ehren.contains(v));
    }

    private static void ansage(MinecraftServer server, Component text) {
        server.getPlayerList().broadcastSystemMessage(
                text.copy().withStyle(ChatFormatting.GOLD), false);
    }

    /** Name des amtierenden Koenigs, falls es einen gibt. */
    private static Optional<String> koenig(MinecraftServer server) {
        return KoenigsRegister.lesen(server).amtierend().map(e -> e.name());
    }

    /** Im Schuetzendorf zuerst der Marktplatz, sonst die Festwiese. */
    static Optional<Paradeplatz> paradeplatz(MinecraftServer server) {
        var dorf = Schuetzendorf.ausrichter(server)
                .flatMap(zentrum -> Schuetzendorf.lesen(server).dorfBei(zentrum));
        return dorf.flatMap(Dorf::marktplatz).map(Marktplatz::paradeplatz)
                .or(() -> dorf.flatMap(Dorf::festwiese).flatMap(Festwiese::paradeplatz));
    }

    /**
     * Chooses the location in this order: the Paradeort drawn in Umzugsplaene (array of target and
     * view vector), then the Paradeplatz with its measured size, then the end of a planned route,
     * facing back along it. With none of these it announces the failure and sets ausfall, so the
     * next tick closes the phase. Any previous run is released first by beenden.
     */
    static void starten(MinecraftServer server) {
        beenden();
        var level = server.overworld();
        double breite = STANDARD_BREITE, tiefe = STANDARD_TIEFE;
        var platz = paradeplatz(server);
        var eingezeichnet = Umzugsplaene.paradeort(server);
        Vec3 ziel, blick;
        if (eingezeichnet.isPresent()) {
            ziel = eingezeichnet.get()[0];
            blick = eingezeichnet.get()[1];
        } else if (platz.isPresent()) {
            ziel = platz.get().tribuenePunkt();
            blick = platz.get().blickVektor();
            double[] masse = masse(platz.get());
            breite = masse[0];
            tiefe = masse[1];
        } else {
            Optional<Route> route = Umzug.routePlanen(level).route();
            if (route.isEmpty()) {
                ansage(server, Component.translatable(ANSAGE_AUSFALL));
                ausfall = true;
                return;
            }
            var r = route.get();
            ziel = r.positionBei(r.laenge());
            blick = r.richtungBei(r.laenge()).scale(-1);
        }

        // Candidates are gathered around the target, without those already marching in a
        // DorfUmzug.
        var kandidaten = DorfUmzug.ohneDamen(
                        DorfUmzug.sammeln(level, DorfUmzug.dorfmitte(level, ziel), ziel)).stream()
                .filter(v -> !DorfUmzug.marschiert(v))
                .toList();
        var ehren = new ArrayList<Villager>();
        // Moves former kings into ehren and keeps the rest as candidates.
        kandidaten = Altkoenige.ehrengaesteAbziehen(server, kandidaten, ehren);
        var vorstand = new ArrayList<Villager>();
        var glied = new ArrayList<Villager>();
        // Up to three Praesident villagers form the vorstand; further presidents fall into the
        // glied. The glied is filled only while vorstand plus glied stays below 160, so a run
        // holds at most 160 besides the honour guests.
        for (var v : kandidaten) {
            if (Praesident.ist(v) && vorstand.size() < 3) vorstand.add(v);
            else if (glied.size() + vorstand.size() < 160) glied.add(v);
        }
        // Without a president, the first glied member leads, so the walking stage has someone
        // whenever anyone turned up. The Karree is sized after this removal.
        if (vorstand.isEmpty() && !glied.isEmpty()) vorstand.add(glied.removeFirst());

        var l = new Laufend(level,
                new Karree(ziel, blick, glied.size(), breite, tiefe), vorstand, glied);
        laufend = l;
        l.ehren.addAll(ehren);
        // Vorstand und Ehrengaeste treten ohne Ausruestung an.
        vorstand.forEach(v -> antreten(v, Zugverteilung.Ausruestung.NICHTS));
        ehren.forEach(v -> antreten(v, Zugverteilung.Ausruestung.NICHTS));
        var teile = Gliederungen.zugteile(glied);
        Map<Zugordnung.Zugteil, Integer> zaehler = new EnumMap<>(Zugordnung.Zugteil.class);
        // Each Zugteil keeps its own running index for the equipment choice; parts A, A, B, A give
        // indices 0, 1, 0, 2.
        for (int i = 0; i < glied.size(); i++) {
            Zugordnung.Zugteil teil = teile.get(i);
            int index = zaehler.merge(teil, 1, Integer::sum) - 1;
            antreten(glied.get(i), Zugverteilung.ausruestung(teil, index));
        }

        // The band follows the Karree centre through the method reference.
        Kapelle.spielen(KAPELLE, Repertoire.TROMMELMARSCH, level, l.karree::mitte, true);
        ansage(server, Component.translatable(ANSAGE_ANTRETEN));
    }

    /**
     * Hands the villager over to scripted movement: with AI off and navigation and motion stopped,
     * only the per-tick DorfUmzug.bewegen calls place it.
     */
    private static void antreten(Villager v, Zugverteilung.Ausruestung ausruestung) {
        v.addTag("schuetzenfest_umzug");
        v.setNoAi(true);
        v.getNavigation().stop();
        v.setDeltaMovement(Vec3.ZERO);
        v.setItemSlot(EquipmentSlot.MAINHAND, DorfUmzug.ausruestungsStack(v, ausruestung));
    }

    /**
     * The field is cleared before releasing, so marschiert already reports false during release.
     * Removed villagers are skipped.
     */
    static void beenden() {
        var l = laufend;
        laufend = null;
        Kapelle.beenden(KAPELLE);
        if (l != null) {
            for (Villager v : l.mitEhren()) {
                if (!v.isRemoved()) DorfUmzug.freigeben(v);
            }
        }
    }

    /**
     * A failed start is handled on its own tick and ends the PARADE phase only if it is still
     * running.
     */
    private static void tick(MinecraftServer server) {
        var fest = Festablauf.lesen(server);
        if (ausfall) {
            ausfall = false;
            if (fest.laeuft(FestPhase.PARADE)) Festuhr.abschnittFertig(server);
            return;
        }
        // A pending start (since server start, or until nine) is tried once per second (every 20
        // ticks) while the phase is PARADE.
        if (wartet && server.getTickCount() % 20 == 0
                && fest.laeuft(FestPhase.PARADE)
                && !Tagesablauf.umzugWartet(server.overworld().getOverworldClockTime())) {
            wartet = false;
            starten(server);
        }
        var l = laufend;
        // While paused, or while the Karree centre's chunk is unloaded, nothing moves or counts
        // and the stage timer stands still.
        if (l == null || fest.status() == Festzustand.Status.PAUSIERT) return;
        if (!l.level.isLoaded(BlockPos.containing(l.karree.mitte()))) return;

        // Dropping dead or removed villagers shifts the indices, so those behind move up to the
        // freed places on the next positions.
        l.vorstand.removeIf(v -> v.isRemoved() || !v.isAlive());
        l.glied.removeIf(v -> v.isRemoved() || !v.isAlive());
        l.ehren.removeIf(v -> v.isRemoved() || !v.isAlive());
        bewegen(l);

        // Example: a Karree side of 20 gives a radius of 8 + 10 = 18 blocks.
        double radius = DABEI_RADIUS + l.karree.seite() / 2.0;
        for (ServerPlayer p : l.level.players()) {
            if (p.isSpectator()) continue;
            if (p.position().distanceToSqr(l.karree.mitte()) <= radius * radius) {
                l.zaehler.zaehlen(p.getUUID(), Kapelle.stimmeVon(p).isPresent());
            }
        }

        // ANTRETEN lasts at least 400 ticks; after that it ends once angetreten holds, or at 3600
        // ticks regardless.
        l.tick++;
        l.gesamt++;
        if (l.tick < l.dauer()) return;
        // Das Antreten wartet, bis ausgerichtet ist, hoechstens bis ANTRETEN_MAX_TICKS.
        if (l.abschnitt == Abschnitt.ANTRETEN && l.tick < ANTRETEN_MAX_TICKS
                && !angetreten(l)) return;
        l.tick = 0;

        switch (l.abschnitt) {
            case ANTRETEN -> {
                l.abschnitt = Abschnitt.ABSCHREITEN;
                Kapelle.spielen(KAPELLE, Repertoire.TUSCH, l.level, l.karree::tribuene, false);
                ansage(server, koenig(server)
                        .map(k -> Component.translatable(ANSAGE_ABSCHREITEN_KOENIG, k))
                        .orElseGet(() -> Component.translatable(ANSAGE_ABSCHREITEN)));
            }
            case ABSCHREITEN -> {
                l.abschnitt = Abschnitt.VORBEIMARSCH;
                Kapelle.spielen(KAPELLE, Repertoire.FESTWIESENMARSCH, l.level, l.karree::tribuene, true);
                ansage(server, koenig(server)
                        .map(k -> Component.translatable(ANSAGE_VORBEIMARSCH_KOENIG, k))
                        .orElseGet(() -> Component.translatable(ANSAGE_VORBEIMARSCH)));
            }
            case VORBEIMARSCH -> abschliessen(server, l);
        }
    }

    /**
     * Sets every villager's target for this tick; honour guests always head for their own places.
     */
    private static void bewegen(Laufend l) {
        for (int j = 0; j < l.ehren.size(); j++) {
            DorfUmzug.bewegen(l.ehren.get(j), l.karree.ehrenPlatz(j));
        }
        switch (l.abschnitt) {
            case ANTRETEN -> {
                for (int j = 0; j < l.vorstand.size(); j++) {
                    DorfUmzug.bewegen(l.vorstand.get(j), l.karree.vorstandPlatz(j));
                }
                for (int i = 0; i < l.glied.size(); i++) {
                    DorfUmzug.bewegen(l.glied.get(i), l.karree.platz(i));
                }
            }
            // Vorstand member j starts once the distance reaches 1.5 * j. Example: at tick 20 the
            // distance is 2.0, so member 1 is at 0.5 on the path while member 2 (s = -1) still
            // stands at its place.
            case ABSCHREITEN -> {
                double strecke = l.tick * SCHRITT;
                for (int j = 0; j < l.vorstand.size(); j++) {
                    double s = strecke - 1.5 * j;
                    DorfUmzug.bewegen(l.vorstand.get(j),
                            s < 0 ? l.karree.vorstandPlatz(j) : l.karree.abschreiten(s));
                }
                for (int i = 0; i < l.glied.size(); i++) {
                    DorfUmzug.bewegen(l.glied.get(i), l.karree.platz(i));
                }
            }
            // Each glied member stays on its place until losgegangen reports its turn; the
            // vorstand stays put throughout.
            case VORBEIMARSCH -> {
                double strecke = l.tick * SCHRITT;
                var alle = l.glied;
                for (int i = 0; i < alle.size(); i++) {
                    DorfUmzug.bewegen(alle.get(i),
                            l.karree.losgegangen(strecke, i)
                                    ? l.karree.vorbeimarsch(strecke, i) : l.karree.platz(i));
                }
                for (int j = 0; j < l.vorstand.size(); j++) {
                    DorfUmzug.bewegen(l.vorstand.get(j), l.karree.vorstandPlatz(j));
                }
            }
        }
    }

    /** Hoechstens ein Zehntel steht nicht auf seinem Platz. */
    private static boolean angetreten(Laufend l) {
        double max = ANGETRETEN_ABSTAND * ANGETRETEN_ABSTAND;
        int fehlen = 0;
        for (int j = 0; j < l.vorstand.size(); j++) {
            if (l.vorstand.get(j).position()
                    .distanceToSqr(l.karree.vorstandPlatz(j).position()) > max) fehlen++;
        }
        for (int i = 0; i < l.glied.size(); i++) {
            if (l.glied.get(i).position()
                    .distanceToSqr(l.karree.platz(i).position()) > max) fehlen++;
        }
        return fehlen <= (l.vorstand.size() + l.glied.size()) / 10;
    }

    /**
     * Players counted often enough over gesamt ticks get the medal if they are online. laufend is
     * cleared before release, as in beenden.
     */
    private static void abschliessen(MinecraftServer server, Laufend l) {
        Kapelle.spielen(KAPELLE, Repertoire.TUSCH, l.level, l.karree::tribuene, false);
        for (UUID u : l.zaehler.mitgelaufen(l.gesamt)) {
            var p = server.getPlayerList().getPlayer(u);
            if (p != null) Orden.verleihen(p, OrdenArt.PARADESCHRITT);
        }
        laufend = null;
        for (Villager v : l.mitEhren()) {
            if (!v.isRemoved()) DorfUmzug.freigeben(v);
        }
        ansage(server, Component.translatable(ANSAGE_ENDE));
        if (Festablauf.lesen(server).laeuft(FestPhase.PARADE)) Festuhr.abschnittFertig(server);
    }

    /**
     * The end of the phase is handled before its start, so a deferred start is dropped before any
     * new decision.
     */
    private static void festGeaendert(MinecraftServer server,
                                      Festzustand vorher, Festzustand nachher) {
        if (FestEvents.phaseEndet(vorher, nachher, FestPhase.PARADE)) {
            wartet = false;
            if (laeuft()) beenden();
        }
        // No second start while one is running. Before nine the parade waits, and that is
        // announced.
        if (FestEvents.phaseBeginnt(vorher, nachher, FestPhase.PARADE) && !laeuft()) {
            // Before nine the start is deferred; tick retries it every 20 ticks.
            wartet = Tagesablauf.umzugWartet(server.overworld().getOverworldClockTime());
            if (wartet) ansage(server, Component.translatable(ANSAGE_UM_NEUN));
            else starten(server);
        }
    }

    /**
     * Errors from a phase change are logged instead of being passed on.
     */
    public static void register() {
        FestEvents.ZUSTAND_GEAENDERT.register((server, vorher, nachher) -> {
            try {
                festGeaendert(server, vorher, nachher);
            } catch (RuntimeException e) {
                Schuetzenfest.LOGGER.error("Fehler beim Start der Parade", e);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(DorfParade::tick);
        // A run is not restored after a restart, so a PARADE phase that is still running only sets
        // wartet and tick starts anew.
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                wartet = Festablauf.lesen(server).laeuft(FestPhase.PARADE));
        // Releases the villagers and clears both flags, so nothing carries over to the next server
        // start.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            beenden();
            wartet = false;
            ausfall = false;
        });
    }
}
