/*
 * Builds the /schuetzenfest command tree with Brigadier and sends each subcommand to a static
 * handler that reports through chat messages and returns an int result. The list, call-up and
 * diagnosis handlers first find a shooting stand's box through kastenInDerNaehe. They then hand
 * the work to Schiessliste for the shooting list and to Schiessstand for the stand check.
 * Schiessmeister holds the server-wide appointments, and the status handler reads the nearest
 * HolzvogelEntity. Access is settled when the tree is built: the schiessmeister branch needs
 * operator rights, and the aufruf branch needs an operator or an appointed Schiessmeister.
 */
package io.github.galvoto.schuetzenfest.vogelschuss;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.PruefErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Schiessreihe;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelzustand;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Befehle des Vogelschiessens:
 *
 * <ul>
 *   <li>{@code /schuetzenfest schiessmeister ernennen <spieler>} / {@code entlassen <spieler>} /
 *       {@code liste} — nur für Operatoren.</li>
 *   <li>{@code /schuetzenfest stand pruefen <pos>} — Diagnose eines Schiessstandes.</li>
 *   <li>{@code /schuetzenfest vogel status} — Zustand des nächsten Holzvogels.</li>
 *   <li>{@code /schuetzenfest anmelden [koenig]} / {@code abmelden} / {@code liste} — die Schiessliste des
 *       Standes in der Nähe.</li>
 *   <li>{@code /schuetzenfest aufruf weiter} / {@code anmelden <spieler> [koenig]} / {@code entfernen <spieler>}
 *       — für Operatoren und Schiessmeister, am nächsten Schiessstand.</li>
 * </ul>
 */
public final class VogelschussBefehle {

    static final int LISTEN_RADIUS = 16;

    /** Reichweite, in der ein Schiessstand vom Befehlsgeber aus angesprochen werden kann. */
    static final int PRUEF_RADIUS = 16;

    /**
     * Holds only static members, so no instance is ever created.
     */
    private VogelschussBefehle() {
    }

    /**
     * A requires() on a node hides that whole branch from sources that fail the check. The stand,
     * vogel, anmelden, abmelden and liste branches carry none, so any source reaches them.
     * "anmelden" appears twice: at the top it signs up the caller, and under aufruf it signs up
     * the named player.
     */
    public static void registrieren(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(literal("schuetzenfest")
                .then(literal("schiessmeister")
                        .requires(VogelschussBefehle::istOperator)
                        .then(literal("ernennen")
                                .then(argument("spieler", EntityArgument.player())
                                        .executes(VogelschussBefehle::ernennen)))
                        .then(literal("entlassen")
                                .then(argument("spieler", EntityArgument.player())
                                        .executes(VogelschussBefehle::entlassen)))
                        .then(literal("liste").executes(VogelschussBefehle::liste)))
                .then(literal("stand")
                        .then(literal("pruefen")
                                .then(argument("pos", BlockPosArgument.blockPos())
                                        .executes(VogelschussBefehle::pruefen))))
                .then(literal("vogel")
                        .then(literal("status").executes(VogelschussBefehle::vogelStatus)))
                .then(literal("anmelden")
                        .executes(ctx -> anmelden(ctx, false))
                        .then(literal("koenig").executes(ctx -> anmelden(ctx, true))))
                .then(literal("abmelden").executes(VogelschussBefehle::abmelden))
                .then(literal("liste").executes(VogelschussBefehle::schiessliste))
                .then(literal("aufruf")
                        .requires(VogelschussBefehle::istSchiessmeisterOderOperator)
                        .then(literal("weiter").executes(VogelschussBefehle::aufrufWeiter))
                        .then(literal("anmelden")
                                .then(argument("spieler", EntityArgument.player())
                                        .executes(ctx -> aufrufAnmelden(ctx, false))
                                        .then(literal("koenig")
                                                .executes(ctx -> aufrufAnmelden(ctx, true)))))
                        .then(literal("entfernen")
                                .then(argument("spieler", EntityArgument.player())
                                        .executes(VogelschussBefehle::aufrufEntfernen)))));
    }

    /** Operatoren und ernannte Schiessmeister. */
    private static boolean istSchiessmeisterOderOperator(CommandSourceStack source) {
        // Operators pass first, so a console or command block with enough permission is accepted
        // without being a player.
        if (istOperator(source)) {
            return true;
        }
        // Sources without an entity, or with a non-player entity, fail here unless they passed the
        // operator check.
        return source.getEntity() instanceof ServerPlayer spieler
                && Schiessmeister.von(source.getServer()).ist(spieler.getUUID());
    }

    /**
     * Der Kasten des Schiessstandes, an dem der Befehlsgeber steht. Steht er an keinem und ist
     * {@code nurAufDemAuge} nicht gesetzt, der Kasten des nächsten erkannten Standes im Umkreis von
     * {@link #PRUEF_RADIUS}.
     */
    private static Optional<BlockPos> kastenInDerNaehe(CommandSourceStack source, boolean nurAufDemAuge) {
        ServerLevel level = source.getLevel();
        Vec3 position = source.getPosition();

        // Steht der Befehlsgeber an einem Stand, zählt dieser.
        Optional<Schiessstand.Erkannt> eigener = Schiessstand.standAm(level, position);
        // With nurAufDemAuge set, the possibly empty result is returned at once and no search
        // runs.
        if (eigener.isPresent() || nurAufDemAuge) {
            return eigener.map(Schiessstand.Erkannt::kasten);
        }
        // The search box spans 33 by 9 by 33 blocks around the rounded position. Because it is
        // square, corner blocks up to about 22.6 blocks away horizontally are still candidates.
        BlockPos mitte = BlockPos.containing(position);
        BlockPos bester = null;
        // Starting at Double.MAX_VALUE lets the first recognised stand always win the first
        // comparison.
        double besterAbstand = Double.MAX_VALUE;
        // The loop position is never kept; only the box taken from the check result is stored.
        for (BlockPos pos : BlockPos.betweenClosed(
                mitte.offset(-PRUEF_RADIUS, -4, -PRUEF_RADIUS),
                mitte.offset(PRUEF_RADIUS, 4, PRUEF_RADIUS))) {
            // Unloaded positions are skipped before their block state is read, and only gun rest
            // blocks are candidates.
            if (!level.isLoaded(pos) || !level.getBlockState(pos).is(ModBloecke.GEWEHRAUFLAGE)) {
                continue;
            }
            // Squared distance to the block centre: a source at (0.5, 64, 0.5) and a rest at (3,
            // 64, 4) give 9 + 0.25 + 16 = 25.25. Comparing it before the check means the stand
            // check runs only for candidates nearer than the current best.
            double abstandHoch = position.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            if (abstandHoch >= besterAbstand) {
                continue;
            }
            // Distance is measured to the rest block, but the value returned is the box of the
            // recognised stand.
            PruefErgebnis pruefung = Schiessstand.pruefen(level, pos);
            if (!pruefung.erkannt()) {
                continue;
            }
            besterAbstand = abstandHoch;
            // orElseThrow relies on a recognised result carrying a box; an empty one would throw
            // NoSuchElementException.
            bester = WeltBlockAbfrage.alsBlockPos(pruefung.kasten().orElseThrow());
        }
        // If no stand is found, bester stays null and the result is empty.
        return Optional.ofNullable(bester);
    }

    // ----- Schütze -----

    /** Trägt den Befehlsgeber in die Schiessliste des Standes ein, an dem er steht. */
    private static int anmelden(CommandContext<CommandSourceStack> ctx, boolean alsBewerber)
            throws CommandSyntaxException {
        // Non-player sources make getPlayerOrException throw, and Brigadier shows that as a
        // command error.
        ServerPlayer spieler = ctx.getSource().getPlayerOrException();
        // Anmelden nur direkt am eigenen Stand, nicht am nächsten in der Umgebung.
        Optional<BlockPos> kasten = kastenInDerNaehe(ctx.getSource(), true);
        // Here only the stand the player stands at counts, so being near a stand is not enough.
        if (kasten.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("befehl.schuetzenfest.schiessliste.kein_stand"));
            return 0;
        }
        Schiessreihe.Anmeldung ergebnis = Schiessliste.anmelden(ctx.getSource().getLevel(), kasten.get(), spieler,
                alsBewerber);
        // A repeat sign-up as a candidate (SCHON_DA with alsBewerber) gets the same text as a new
        // candidate sign-up, while a plain repeat gets schon_angemeldet. Refusals are also sent as
        // success messages; only the return value marks them.
        String schluessel = switch (ergebnis) {
            case NEU -> alsBewerber
                    ? "befehl.schuetzenfest.schiessliste.angemeldet_bewerber"
                    : "befehl.schuetzenfest.schiessliste.angemeldet";
            case SCHON_DA -> alsBewerber
                    ? "befehl.schuetzenfest.schiessliste.angemeldet_bewerber"
                    : "befehl.schuetzenfest.schiessliste.schon_angemeldet";
            case BEWERBUNG_GESCHLOSSEN -> "befehl.schuetzenfest.schiessliste.bewerbung_geschlossen";
            case RUF_ZU_GERING -> "befehl.schuetzenfest.schiessliste.ruf_zu_gering";
        };
        ctx.getSource().sendSuccess(() -> Component.translatable(schluessel), false);
        // Returns 0 for the two refusals and 1 for NEU and SCHON_DA.
        return ergebnis == Schiessreihe.Anmeldung.BEWERBUNG_GESCHLOSSEN
                || ergebnis == Schiessreihe.Anmeldung.RUF_ZU_GERING ? 0 : 1;
    }

    /** Streicht den Befehlsgeber aus der Schiessliste des Standes in der Nähe. */
    private static int abmelden(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer spieler = ctx.getSource().getPlayerOrException();
        // Unlike anmelden, signing off also works at the nearest stand within reach.
        Optional<BlockPos> kasten = kastenInDerNaehe(ctx.getSource(), false);
        // With no stand nearby the check short-circuits to false, so the player is told they were
        // not signed up rather than that no stand exists.
        boolean warDa = kasten.isPresent()
                && Schiessliste.abmelden(ctx.getSource().getLevel(), kasten.get(), spieler.getUUID());
        ctx.getSource().sendSuccess(() -> Component.translatable(warDa
                ? "befehl.schuetzenfest.schiessliste.abgemeldet"
                : "befehl.schuetzenfest.schiessliste.nicht_angemeldet"), false);
        return warDa ? 1 : 0;
    }

    /**
     * Zeigt die Schiessliste des Standes in der Nähe; der aufgerufene Schütze ist mit ▶ markiert, Bewerber um die
     * Königswürde mit ♛.
     */
    private static int schiessliste(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        Optional<BlockPos> kasten = kastenInDerNaehe(source, false);
        if (kasten.isEmpty()) {
            source.sendFailure(Component.translatable("befehl.schuetzenfest.schiessliste.kein_stand"));
            return 0;
        }
        // An empty result means the stand has no list yet, which is reported as free with result
        // 0.
        Optional<Schiessliste.Stand> stand = Schiessliste.stand(source.getLevel(), kasten.get());
        if (stand.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("befehl.schuetzenfest.schiessliste.frei"), false);
            return 0;
        }
        Schiessliste.Stand s = stand.get();
        // The header depends on whether the stand is in the king's shot or the prize shooting.
        source.sendSuccess(() -> Component.translatable(s.abschnitt() == Schiessreihe.Abschnitt.KOENIGSSCHUSS
                ? "befehl.schuetzenfest.schiessliste.kopf_koenigsschuss"
                : "befehl.schuetzenfest.schiessliste.kopf_preisschiessen"), false);
        for (UUID uuid : s.teilnehmer()) {
            // Players without a stored name are listed by their UUID string.
            String name = s.namen().getOrDefault(uuid, uuid.toString());
            // Only the participant equal to the called-up UUID gets the arrow; with nobody called
            // up, every line starts with a dash.
            String zeichen = s.aufgerufen().filter(uuid::equals).isPresent() ? "▶ " : "- ";
            String bewerber = s.bewerber().contains(uuid) ? " ♛" : "";
            source.sendSuccess(() -> Component.literal(zeichen + name + bewerber), false);
        }
        // The result is the number of participants, so an existing list with no entries returns 0.
        return s.teilnehmer().size();
    }

    // ----- Schiessmeister -----

    /** Ruft den nächsten Schützen am Stand in der Nähe auf. */
    private static int aufrufWeiter(CommandContext<CommandSourceStack> ctx) {
        Optional<BlockPos> kasten = kastenInDerNaehe(ctx.getSource(), false);
        // No stand and a refused advance give the same "free" failure. On success this handler
        // sends no message of its own.
        if (kasten.isEmpty() || !Schiessliste.weiter(ctx.getSource().getLevel(), kasten.get())) {
            ctx.getSource().sendFailure(Component.translatable("befehl.schuetzenfest.schiessliste.frei"));
            return 0;
        }
        return 1;
    }

    /** Trägt einen anderen Spieler in die Schiessliste des Standes in der Nähe ein. */
    private static int aufrufAnmelden(CommandContext<CommandSourceStack> ctx, boolean alsBewerber)
            throws CommandSyntaxException {
        // The target may be anywhere, because the stand is looked up from the caller's position,
        // not the target's.
        ServerPlayer spieler = EntityArgument.getPlayer(ctx, "spieler");
        Optional<BlockPos> kasten = kastenInDerNaehe(ctx.getSource(), false);
        if (kasten.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("befehl.schuetzenfest.schiessliste.kein_stand"));
            return 0;
        }
        Schiessreihe.Anmeldung ergebnis = Schiessliste.anmelden(ctx.getSource().getLevel(), kasten.get(), spieler,
                alsBewerber);
        // Only the caller hears about a closed candidacy, while a reputation too low for the
        // king's shot is also told to the target.
        if (ergebnis == Schiessreihe.Anmeldung.BEWERBUNG_GESCHLOSSEN) {
            ctx.getSource().sendFailure(Component.translatable(
                    "befehl.schuetzenfest.schiessliste.bewerbung_geschlossen_fuer", spieler.getDisplayName()));
            return 0;
        }
        if (ergebnis == Schiessreihe.Anmeldung.RUF_ZU_GERING) {
            ctx.getSource().sendFailure(Component.translatable(
                    "befehl.schuetzenfest.schiessliste.ruf_zu_gering_fuer", spieler.getDisplayName()));
            spieler.sendSystemMessage(Component.translatable("befehl.schuetzenfest.schiessliste.ruf_zu_gering"));
            return 0;
        }
        // SCHON_DA falls through to here and is reported as a successful entry. Passing true also
        // shares the message with other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(alsBewerber
                ? "befehl.schuetzenfest.schiessliste.eingetragen_bewerber"
                : "befehl.schuetzenfest.schiessliste.eingetragen", spieler.getDisplayName()), true);
        // The target gets the same confirmation text as if they had signed up themselves.
        spieler.sendSystemMessage(Component.translatable(alsBewerber
                ? "befehl.schuetzenfest.schiessliste.angemeldet_bewerber"
                : "befehl.schuetzenfest.schiessliste.angemeldet"));
        return 1;
    }

    /** Nimmt einen Spieler aus der Schiessliste des Standes in der Nähe. */
    private static int aufrufEntfernen(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer spieler = EntityArgument.getPlayer(ctx, "spieler");
        Optional<BlockPos> kasten = kastenInDerNaehe(ctx.getSource(), false);
        // Same short-circuit as in abmelden: with no stand the result is "not signed up".
        boolean warDa = kasten.isPresent()
                && Schiessliste.abmelden(ctx.getSource().getLevel(), kasten.get(), spieler.getUUID());
        ctx.getSource().sendSuccess(() -> Component.translatable(warDa
                ? "befehl.schuetzenfest.schiessliste.entfernt"
                : "befehl.schuetzenfest.schiessliste.nicht_angemeldet", spieler.getDisplayName()), true);
        return warDa ? 1 : 0;
    }

    // ----- Berechtigung und Diagnose -----

    private static boolean istOperator(CommandSourceStack source) {
        // Operator means the gamemaster permission level, the one the command tree uses for its
        // operator checks.
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Always returns 1; whether the player was already appointed does not change the reply.
     */
    private static int ernennen(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer spieler = EntityArgument.getPlayer(ctx, "spieler");
        Schiessmeister.von(ctx.getSource().getServer()).ernennen(spieler.getUUID());
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "befehl.schuetzenfest.schiessmeister.ernannt", spieler.getDisplayName()), true);
        return 1;
    }

    private static int entlassen(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer spieler = EntityArgument.getPlayer(ctx, "spieler");
        // The boolean from entlassen picks the reply, so dismissing a non-appointee returns 0 with
        // its own message.
        boolean warDa = Schiessmeister.von(ctx.getSource().getServer()).entlassen(spieler.getUUID());
        ctx.getSource().sendSuccess(() -> Component.translatable(warDa
                ? "befehl.schuetzenfest.schiessmeister.entlassen"
                : "befehl.schuetzenfest.schiessmeister.war_keiner", spieler.getDisplayName()), true);
        return warDa ? 1 : 0;
    }

    private static int liste(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();
        // With no appointees, one message is sent and the result is 0; otherwise the result is the
        // count.
        Set<UUID> alle = Schiessmeister.von(server).alle();
        if (alle.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatable(
                    "befehl.schuetzenfest.schiessmeister.keiner"), false);
            return 0;
        }
        for (UUID uuid : alle) {
            // Offline appointees cannot be looked up by name and are shown by UUID.
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            String name = online != null ? online.getName().getString() : uuid.toString();
            ctx.getSource().sendSuccess(() -> Component.literal("- " + name), false);
        }
        return alle.size();
    }

    private static int pruefen(CommandContext<CommandSourceStack> ctx) {
        BlockPos pos = BlockPosArgument.getBlockPos(ctx, "pos");
        CommandSourceStack quelle = ctx.getSource();
        // Nur Quellen mit Entity sind an die Reichweite gebunden, Kommandoblöcke und Konsole nicht.
        if (quelle.getEntity() != null && quelle.getPosition().distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > PRUEF_RADIUS * PRUEF_RADIUS) {
            // The squared distance is compared with 16 × 16 = 256: a block centre 11 blocks east
            // and 12 north gives 121 + 144 = 265, which is refused.
            quelle.sendFailure(Component.translatable("befehl.schuetzenfest.stand.zu_weit", PRUEF_RADIUS));
            return 0;
        }
        // Unloaded positions are refused before any block is read.
        if (!quelle.getLevel().isLoaded(pos)) {
            quelle.sendFailure(Component.translatable("befehl.schuetzenfest.stand.nicht_geladen"));
            return 0;
        }
        // The report lines go out one by one, and the result comes from a separate check of the
        // same position: 1 if a stand is recognised there.
        for (Component zeile : Schiessstand.bericht(ctx.getSource().getLevel(), pos)) {
            ctx.getSource().sendSuccess(() -> zeile, false);
        }
        return Schiessstand.pruefen(ctx.getSource().getLevel(), pos).erkannt() ? 1 : 0;
    }

    // ----- Vogel -----

    private static int vogelStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        Vec3 position = source.getPosition();
        // Inflating a point box by 64 searches a 129-block cube, and the bird with the smallest
        // squared distance is chosen.
        Optional<HolzvogelEntity> vogel = source.getLevel()
                .getEntitiesOfClass(HolzvogelEntity.class, new AABB(position, position).inflate(64))
                .stream()
                .min(Comparator.comparingDouble(v -> v.distanceToSqr(position)));
        if (vogel.isEmpty()) {
            source.sendFailure(Component.translatable("befehl.schuetzenfest.vogel.keiner"));
            return 0;
        }
        Vogelzustand zustand = vogel.get().zustand();
        source.sendSuccess(() -> Component.translatable(
                "befehl.schuetzenfest.vogel.status", vogel.get().blockPosition().toShortString()), false);
        // One line is sent for each part in the template's maximum-HP map, in that map's iteration
        // order, showing current and maximum HP and the part's condition.
        for (VogelTeil teil : zustand.vorlage().maxHp().keySet()) {
            source.sendSuccess(() -> Component.translatable("befehl.schuetzenfest.vogel.teil",
                    Component.translatable(teil.sprachSchluessel()),
                    zustand.hp(teil), zustand.maxHp(teil),
                    Component.translatable(zustand.zustand(teil).sprachSchluessel())), false);
        }
        // Returns 1 whenever a bird was found, even if its template lists no parts.
        return 1;
    }
}
