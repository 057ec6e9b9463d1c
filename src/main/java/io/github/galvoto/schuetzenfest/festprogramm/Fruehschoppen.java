package io.github.galvoto.schuetzenfest.festprogramm;

import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Vereinsheim;
import io.github.galvoto.schuetzenfest.musik.Repertoire;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/* ============================================================================
 *  FRÜHSCHOPPEN — das Dorf versammelt sich in der Halle:
 *  die Gulaschkanone steht im Saal (oder vor der Halle), die Kapelle
 *  spielt den Festwiesenmarsch, und die Bewohner werden hineingebeten.
 * ============================================================================ */
public final class Fruehschoppen {

    /** Übersetzungsschlüssel der Ansage zum Beginn. */
    public static final String ANSAGE = "festprogramm.schuetzenfest.fruehschoppen.ansage";

    /** Der Kapellen-Schlüssel der laufenden Frühschoppen-Musik. */
    static final String KAPELLE = "fruehschoppen";

    /** Position der Kanone des laufenden Frühschoppens, sonst {@code null}. */
    private static BlockPos kanone;

    /** Wurde die Kanone zum Beginn aufgestellt (→ wird am Ende wieder
     *  abgebaut) oder stand sie schon (→ bleibt)? */
    private static boolean kanoneAufbauen = true;

    private Fruehschoppen() {}

    /**
     * Der Festzustand hat sich geändert: endet der Frühschoppen oder ist
     * das Fest nicht mehr aktiv, wird abgebaut; beginnt er, wird aufgebaut.
     */
    private static void zustandGeaendert(
            MinecraftServer server, io.github.galvoto.schuetzenfest.fest.Festzustand vorher,
            io.github.galvoto.schuetzenfest.fest.Festzustand nachher) {
        // Teardown runs first and on every change while the festival is inactive. beenden
        // tolerates repeated calls because a null kanone skips the removal.
        if (io.github.galvoto.schuetzenfest.fest.FestEvents.phaseEndet(
                vorher, nachher, io.github.galvoto.schuetzenfest.fest.FestPhase.FRUEHSCHOPPEN)
                || !nachher.aktiv())
            beenden(server);
        if (io.github.galvoto.schuetzenfest.fest.FestEvents.phaseBeginnt(
                vorher, nachher, io.github.galvoto.schuetzenfest.fest.FestPhase.FRUEHSCHOPPEN))
            beginnen(server);
    }

    /** Beginn: Ansage an alle, Musik über der Halle, Kanone aufstellen
     *  und die Halle für die Bewohner öffnen. */
    static void beginnen(net.minecraft.server.MinecraftServer server) {
        // The announcement goes out even when no host village is found.
        server.getPlayerList().broadcastSystemMessage(Component.translatable(ANSAGE)
                .withStyle(ChatFormatting.GOLD), false);
        java.util.Optional<Dorf> dorf = Orte.ausrichter(server);
        // Without a host village there is no music, no cannon and no hall, and kanone stays null.
        if (dorf.isEmpty()) return;
        ServerLevel level = server.overworld();

        // Die Kapelle spielt über der Halle.
        var musik = net.minecraft.world.phys.Vec3.atBottomCenterOf(
                Orte.halle(dorf.get()).above());
        io.github.galvoto.schuetzenfest.musik.Kapelle.spielen(
                KAPELLE, Repertoire.FESTWIESENMARSCH, level, () -> musik, true);

        // Kanone: eine schon stehende wird genutzt, sonst ein freier Platz
        // im Saal, sonst vor der Halle.
        java.util.Optional<BlockPos> fest = festeKanone(level, dorf.get());
        // A cannon that was already standing is recorded as not set up here, so beenden leaves it
        // in place.
        kanoneAufbauen = fest.isEmpty();

        // The cannon faces opposite the festival meadow's direction, or north when the village has
        // no meadow.
        Direction blick = dorf.get().festwiese()
                .map(w -> w.richtung().getOpposite()).orElse(Direction.NORTH);
        // Order of choice: an existing cannon, then a free spot in the hall, then a free spot in
        // front of the hall.
        java.util.Optional<BlockPos> stelle = fest
                .or(() -> Orte.frei(
                        level, Orte.imSaal(level, dorf.get()), 2))
                .or(() -> Orte.frei(
                        level, Orte.vorDerHalle(dorf.get()), 2));
        // If no spot is found, kanone stays null and the hall is not opened.
        stelle.ifPresent(p -> {
            if (kanoneAufbauen)
                level.setBlockAndUpdate(p,
                        Festprogramm.GULASCHKANONE.defaultBlockState()
                                .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING,
                                        blick));
            kanone = p;

            // Halle öffnen; Gäste sind die Bewohner des Dorfs rund um den Eingang.
            Dorf d = dorf.get();
            // The guests gather at a free spot near the entrance, or at the cannon if there is
            // none.
            BlockPos eingang = Orte
                    .frei(level,
                            Orte.eingang(d), 2)
                    .orElse(p);
            // Guests are the village residents nearest the entrance, up to MAX_GAESTE.
            Fruehschoppenhalle.oeffnen(level,
                    Orte.saal(d, p),
                    p,
                    eingang,
                    () -> io.github.galvoto.schuetzenfest.dorf.Festteilnehmer.bewohner(
                            level, d, FruehschoppenRegeln.MAX_GAESTE,
                            net.minecraft.world.phys.Vec3.atCenterOf(eingang)));
        });
    }

    /** Die Halle schließt, die Musik verstummt, eine aufgestellte Kanone wird abgebaut. */
    static void beenden(net.minecraft.server.MinecraftServer server) {
        // Music and hall are closed even when no cannon was recorded.
        io.github.galvoto.schuetzenfest.musik.Kapelle.beenden(KAPELLE);
        Fruehschoppenhalle.schliessen();

        // The block is removed only if its chunk is loaded and it is still a cannon. Either way,
        // the position is forgotten.
        if (kanone != null) {
            ServerLevel level = server.overworld();
            // Nur eine zum Beginn aufgestellte Kanone verschwindet wieder;
            // eine schon stehende bleibt.
            if (kanoneAufbauen && level.isLoaded(kanone)
                    && level.getBlockState(kanone).is(Festprogramm.GULASCHKANONE))
                level.setBlockAndUpdate(kanone, Blocks.AIR.defaultBlockState());
            kanone = null;
        }
    }

    /**
     * Sucht eine schon stehende Kanone am Kanonenplatz der Festwiese und an
     * den Plätzen im Saal, jeweils bis zwei Blöcke darüber und darunter.
     */
    static java.util.Optional<BlockPos> festeKanone(ServerLevel level, Dorf dorf) {
        // The meadow's cannon spot is checked before the hall spots, and the first match wins.
        java.util.List<BlockPos> stellen = new java.util.ArrayList<>();
        dorf.festwiese().ifPresent(w -> stellen.add(Vereinsheim.kanonenplatz(w)));
        stellen.addAll(Orte.imSaal(level, dorf));
        for (BlockPos k : stellen)
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = k.above(dy);
                if (level.isLoaded(p)
                        && level.getBlockState(p).is(Festprogramm.GULASCHKANONE))
                    return java.util.Optional.of(p);
            }
        return java.util.Optional.empty();
    }

    /** Die Kanone des laufenden Frühschoppens, falls eine steht. */
    public static java.util.Optional<BlockPos> kanone() {
        return java.util.Optional.ofNullable(kanone);
    }

    static void register() {
        io.github.galvoto.schuetzenfest.fest.FestEvents.ZUSTAND_GEAENDERT
                .register(Fruehschoppen::zustandGeaendert);

        // Startet der Server mitten im Frühschoppen, spielt nur die Musik wieder.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTED
                .register(server -> {
                    // Music resumes only if the stored schedule shows the Frühschoppen running and
                    // a host village exists.
                    if (io.github.galvoto.schuetzenfest.fest.Festablauf.lesen(server)
                            .laeuft(io.github.galvoto.schuetzenfest.fest.FestPhase.FRUEHSCHOPPEN))
                    Orte.ausrichter(server).ifPresent(d ->
                            io.github.galvoto.schuetzenfest.musik.Kapelle.spielen(
                                    KAPELLE, Repertoire.FESTWIESENMARSCH, server.overworld(),
                                    () -> net.minecraft.world.phys.Vec3.atBottomCenterOf(
                                            Orte
                                                    .halle(d).above()),
                                    true));
                });
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPING
                .register(server -> {
                    // The cannon block stays in the world; only the remembered position is
                    // dropped.
                    io.github.galvoto.schuetzenfest.musik.Kapelle.beenden(KAPELLE);
                    kanone = null;
                });
    }
}
