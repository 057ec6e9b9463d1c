/*
 * Registers the /festaufbau command tree and carries out its five subcommands, each of which first
 * finds a village through naechstes and fails with KEIN_DORF if there is none. Only status is open
 * to every command source; jetzt, hier, fertig and abbau need gamemaster permission. The building
 * subcommands always work on the server's overworld and hand the village to Festaufbau, which
 * starts, finishes or tears down the site. Results go back as translatable messages built from the
 * key constants below, and each handler returns 1 on success and 0 on failure, following the
 * Brigadier convention.
 */
package io.github.galvoto.schuetzenfest.festaufbau;

import com.mojang.brigadier.context.CommandContext;

import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;

import java.util.Comparator;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * {@code /festaufbau} – Aufbau und Abbau des Festplatzes.
 * <p>
 * Die Befehle gelten immer für das dem Befehlsgeber nächste Dorf.
 */
public final class FestaufbauBefehle {
    /**
     * Translation keys for the command feedback, filled with arguments such as the village name,
     * coordinates, percentage or counts.
     */
    public static final String KEIN_DORF = "commands.schuetzenfest.festaufbau.kein_dorf";
    public static final String KEIN_PLATZ = "commands.schuetzenfest.festaufbau.kein_platz";
    public static final String STATUS = "commands.schuetzenfest.festaufbau.status";
    public static final String STATUS_LEER = "commands.schuetzenfest.festaufbau.status_leer";
    public static final String BEGONNEN = "commands.schuetzenfest.festaufbau.begonnen";
    public static final String FERTIG = "commands.schuetzenfest.festaufbau.fertig";
    public static final String NUR_OBERWELT = "commands.schuetzenfest.festaufbau.nur_oberwelt";
    public static final String STATUS_ABBAU = "commands.schuetzenfest.festaufbau.status_abbau";
    public static final String FERTIG_ABBAU = "commands.schuetzenfest.festaufbau.fertig_abbau";
    public static final String ABBAU = "commands.schuetzenfest.festaufbau.abbau";
    public static final String NICHTS_ABZUBAUEN = "commands.schuetzenfest.festaufbau.nichts_abzubauen";

    private FestaufbauBefehle() {
    }

    /**
     * Only adds a listener to Fabric's command registration event, so the tree is built each time
     * that event fires; jetzt and hier share beginnen and differ only in the hier flag.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("festaufbau")
                        .then(Commands.literal("status")
                                .executes(FestaufbauBefehle::status))
                        .then(Commands.literal("jetzt")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(c -> beginnen(c, false)))
                        .then(Commands.literal("hier")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(c -> beginnen(c, true)))
                        .then(Commands.literal("fertig")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(FestaufbauBefehle::fertig))
                        .then(Commands.literal("abbau")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(FestaufbauBefehle::abbau))));
    }

    /**
     * Prefers the village whose area contains the source's block position and otherwise falls back
     * to the village centre with the smallest squared distance; squared distances keep the same
     * order without a square root, e.g. 100 beats 400. The result is empty only when dorfUm finds
     * nothing and the register holds no villages.
     */
    private static Optional<Dorf> naechstes(CommandSourceStack quelle) {
        BlockPos pos = BlockPos.containing(quelle.getPosition());
        var register = Schuetzendorf.lesen(quelle.getServer());
        return register.dorfUm(pos).or(() -> register.doerfer().stream()
                .min(Comparator.comparingDouble(d -> d.zentrum().distSqr(pos))));
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEIN_DORF));
            return 0;
        }
        MinecraftServer server = ctx.getSource().getServer();
        Optional<Baustelle> b = Festaufbau.baustelle(server, dorf.get().zentrum());
        if (b.isEmpty()) {
            // With no site for this village, only the village name is reported, and this still
            // counts as success.
            ctx.getSource().sendSuccess(() -> Component.translatable(STATUS_LEER, dorf.get().name()), false);
            return 1;
        }
        BlockPos p = b.get().ursprung();
        // The long multiplication keeps 100 * stand from overflowing int; e.g. stand 3 of 8 steps
        // gives 300 / 8 = 37, truncated. A finished site shows 100 without dividing.
        int prozent = b.get().fertig() ? 100 : (int) (100L * b.get().stand() / b.get().schritte());
        // STATUS_ABBAU or STATUS is chosen by the site's abbau flag; the arguments are name,
        // origin as "x y z", percentage and helper count, in the order the translation expects.
        ctx.getSource().sendSuccess(() -> Component.translatable(
                        b.get().abbau() ? STATUS_ABBAU : STATUS,
                        dorf.get().name(),
                        p.getX() + " " + p.getY() + " " + p.getZ(),
                        prozent,
                        Festaufbau.helferAnzahl(dorf.get().zentrum()))
                .withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int beginnen(CommandContext<CommandSourceStack> ctx, boolean hier) {
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEIN_DORF));
            return 0;
        }
        // The site is always built in the overworld, so hier is refused in other dimensions, where
        // the source position would be taken as an overworld coordinate.
        ServerLevel level = ctx.getSource().getServer().overworld();
        // For jetzt these defaults, a null position and NORTH, are what sofortBeginnen receives.
        BlockPos platz = null;
        Direction richtung = Direction.NORTH;
        if (hier) {
            if (ctx.getSource().getLevel().dimension() != Level.OVERWORLD) {
                ctx.getSource().sendFailure(Component.translatable(NUR_OBERWELT));
                return 0;
            }
            Entity e = ctx.getSource().getEntity();
            platz = BlockPos.containing(ctx.getSource().getPosition());
            // A source without an entity, such as the console, counts as facing NORTH. Example: a
            // player at (10, 64, 5) facing east gets platz (12, 64, 5).
            richtung = e != null ? e.getDirection() : Direction.NORTH;
            platz = platz.relative(richtung, 2); // zwei Blöcke in Blickrichtung vor dem Befehlsgeber
        }
        Optional<Baustelle> b = Festaufbau.sofortBeginnen(level, dorf.get(), platz, richtung);
        if (b.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEIN_PLATZ, dorf.get().name()));
            return 0;
        }
        // The true flag also reports the start to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(BEGONNEN, dorf.get().name()), true);
        return 1;
    }

    private static int fertig(CommandContext<CommandSourceStack> ctx) {
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEIN_DORF));
            return 0;
        }
        ServerLevel level = ctx.getSource().getServer().overworld();
        // Fehlt die Baustelle noch, wird sie sofort begonnen
        Optional<Baustelle> b = Festaufbau.baustelle(level.getServer(), dorf.get().zentrum())
                .or(() -> Festaufbau.sofortBeginnen(level, dorf.get(), null, Direction.NORTH));
        if (b.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEIN_PLATZ, dorf.get().name()));
            return 0;
        }
        // n is the count returned by sofortFertig and appears in the message; abbau() is read only
        // afterwards, so the text matches the site that was just finished.
        int n = Festaufbau.sofortFertig(level, b.get());
        String text = b.get().abbau() ? FERTIG_ABBAU : FERTIG;
        ctx.getSource().sendSuccess(() -> Component.translatable(text, dorf.get().name(), n), true);
        return 1;
    }

    private static int abbau(CommandContext<CommandSourceStack> ctx) {
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEIN_DORF));
            return 0;
        }
        ServerLevel level = ctx.getSource().getServer().overworld();
        Optional<Baustelle> b = Festaufbau.baustelle(level.getServer(), dorf.get().zentrum());
        // A site that is already abgebaut counts the same as a missing one.
        if (b.isEmpty() || b.get().abgebaut()) {
            ctx.getSource().sendFailure(Component.translatable(NICHTS_ABZUBAUEN, dorf.get().name()));
            return 0;
        }
        Festaufbau.abbauBeginnen(level, dorf.get(), b.get(), true);
        ctx.getSource().sendSuccess(() -> Component.translatable(ABBAU, dorf.get().name()), true);
        return 1;
    }
}
