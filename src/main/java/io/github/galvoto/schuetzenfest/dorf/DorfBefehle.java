/*
 * Registers the /schuetzendorf command tree with Fabric's registration callback and implements
 * each subcommand as a static handler that receives the Brigadier context. Most handlers find the
 * village through naechstes, which picks the registered village around the source position or else
 * the nearest one. Each handler checks its preconditions, reports a miss with sendFailure and
 * result 0, and otherwise does the work and reports success. Rebuilding the hall or the church
 * takes two calls: a question with a clickable button, then a "bestaetigen" subcommand carrying
 * the village centre's x and z, which is matched back against the register.
 */
package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenLage;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenreparaturAusnahmen;
import io.github.galvoto.schuetzenfest.erdbau.Erdbau;
import io.github.galvoto.schuetzenfest.kirche.Kirchenumbau;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.wegebau.Strassenwalze;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Die {@code /schuetzendorf}-Befehle. */
public final class DorfBefehle {

    /**
     * Only static handlers and constants live here, so no instance is ever created.
     */
    private DorfBefehle() {}

    /**
     * Translation keys for Component.translatable. Some of them are only prefixes that a handler
     * completes at runtime with a dot and a suffix.
     */
    public static final String LISTE_KOPF = "commands.schuetzenfest.dorf.liste";
    public static final String LISTE_ZEILE = "commands.schuetzenfest.dorf.liste_zeile";
    public static final String HINREISEN = "commands.schuetzenfest.dorf.hinreisen";
    public static final String UMGEWANDELT = "commands.schuetzenfest.dorf.umgewandelt";
    public static final String NICHT_UMGEWANDELT = "commands.schuetzenfest.dorf.nicht_umgewandelt";
    public static final String FESTWIESE_GEBAUT = "commands.schuetzenfest.dorf.festwiese_gebaut";
    public static final String HOTEL_GEBAUT = "commands.schuetzenfest.dorf.hotel_gebaut";
    public static final String KEIN_HOTEL = "commands.schuetzenfest.dorf.kein_hotel";
    public static final String KEINE = "commands.schuetzenfest.dorf.keine";
    public static final String SOFORT = "commands.schuetzenfest.dorf.sofort";
    public static final String STRASSEN = "commands.schuetzenfest.dorf.strassen";
    public static final String STRASSEN_ROUTE = "commands.schuetzenfest.dorf.strassen_route";
    public static final String STRASSEN_KEINE_ROUTE = "commands.schuetzenfest.dorf.strassen_keine_route";
    public static final String STRASSEN_NICHT_GELADEN = "commands.schuetzenfest.dorf.strassen_nicht_geladen";
    public static final String PRUEFEN = "commands.schuetzenfest.dorf.pruefen";
    public static final String PRUEFEN_GEBAUT = "commands.schuetzenfest.dorf.pruefen_gebaut";
    public static final String PRUEFEN_UNPASSIERBAR = "commands.schuetzenfest.dorf.pruefen_unpassierbar";
    public static final String WIESE = "commands.schuetzenfest.dorf.festwiese";
    public static final String WIESE_VERBREITERT = "commands.schuetzenfest.dorf.festwiese.verbreitert";
    public static final String WIESE_SCHON_BREIT = "commands.schuetzenfest.dorf.festwiese.schon_breit";
    public static final String WIESE_KEINE = "commands.schuetzenfest.dorf.festwiese.keine";
    public static final String WIESE_KEIN_PLATZ = "commands.schuetzenfest.dorf.festwiese.kein_platz";
    public static final String WIESE_ZU_KURZ = "commands.schuetzenfest.dorf.festwiese.zu_kurz";
    /**
     * Prefix, not a full key: buergerhalle appends the lowercased result name, and
     * buergerhalleUebernehmen appends ".keine_wiese" or ".nicht_geladen".
     */
    public static final String HALLE = "commands.schuetzenfest.dorf.buergerhalle";
    public static final String HALLE_FRAGE = "commands.schuetzenfest.dorf.buergerhalle.frage";
    public static final String HALLE_KNOPF = "commands.schuetzenfest.dorf.buergerhalle.knopf";
    /**
     * Prefix, not a full key: kirche appends the lowercased name of the rebuild result, for
     * example ".gebaut".
     */
    public static final String KIRCHE = "commands.schuetzenfest.dorf.kirche";
    public static final String KIRCHE_FRAGE = "commands.schuetzenfest.dorf.kirche.frage";
    public static final String KIRCHE_KNOPF = "commands.schuetzenfest.dorf.kirche.knopf";
    public static final String HALLE_UEBERNOMMEN = "commands.schuetzenfest.dorf.buergerhalle.uebernommen";
    public static final String WALZE = "dorf.schuetzenfest.walze";
    public static final String WALZE_KEINE = "dorf.schuetzenfest.walze.keine";
    public static final String WALZE_SOFORT = "dorf.schuetzenfest.walze.sofort";
    public static final String ERDARBEITEN = "dorf.schuetzenfest.erdarbeiten";
    public static final String ERDARBEITEN_KEINE = "dorf.schuetzenfest.erdarbeiten.keine";
    public static final String ERDARBEITEN_SOFORT = "dorf.schuetzenfest.erdarbeiten.sofort";

    /**
     * Must run once during mod setup so the callback adds the tree on each command registration.
     * Only liste and info are open to everyone; every other branch requires gamemaster level. The
     * nested "sofort" and "bestaetigen" nodes can only be reached through their gated parent, so
     * the same check covers them.
     */
    public static void register() {
        // The lambda ignores the build context and the environment, so the tree is registered the
        // same way on dedicated and integrated servers.
        CommandRegistrationCallback.EVENT.register((zugaenge, stand, umgebung) -> zugaenge.register(Commands.literal("schuetzendorf")
                .then(Commands.literal("liste").executes(DorfBefehle::liste))
                .then(Commands.literal("info").executes(DorfBefehle::info))
                .then(Commands.literal("strassen")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::strassen))
                .then(Commands.literal("pruefen")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::pruefen))
                .then(Commands.literal("umwandeln")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::umwandeln))
                .then(Commands.literal("vorziehen")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::vorziehen))
                .then(Commands.literal("festwiese")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::festwiese))
                .then(Commands.literal("walze")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::walze)
                        .then(Commands.literal("sofort").executes(DorfBefehle::walzeSofort)))
                .then(Commands.literal("erdarbeiten")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::erdarbeiten)
                        .then(Commands.literal("sofort").executes(ctx -> erdarbeitenSofort(ctx))))
                .then(Commands.literal("buergerhalle")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::buergerhalleFragen)
                        .then(Commands.literal("bestaetigen")
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(DorfBefehle::buergerhalle))))
                        .then(Commands.literal("uebernehmen").executes(DorfBefehle::buergerhalleUebernehmen)))
                .then(Commands.literal("kirche")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(DorfBefehle::kircheFragen)
                        .then(Commands.literal("bestaetigen")
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(DorfBefehle::kirche)))))));
    }

    /** {@code /schuetzendorf liste}: alle Schützendörfer mit Koordinaten und den Tagen bis zu ihrem Termin. */
    private static int liste(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();
        // Reads the village register once; the emptiness check, the header count and the rows
        // below all use this same snapshot.
        DorfRegister register = Schuetzendorf.lesen(server);
        // With no villages there is nothing to list, so the command fails with result 0 instead of
        // printing an empty header.
        if (register.doerfer().isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        // Today's day is fetched once and shared by every row, so all countdowns are measured from
        // the same day.
        long heute = Schuetzendorf.heute(server);
        // The header carries the number of villages and is shown only to the caller, not broadcast
        // to operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(LISTE_KOPF, register.doerfer().size())
                .withStyle(ChatFormatting.GOLD), false);
        for (Dorf d : register.doerfer()) {
            BlockPos p = d.zentrum();
            // Villages without a date show a dash in place of the day count from
            // Festkalender.tageBis.
            ctx.getSource().sendSuccess(() -> Component.translatable(LISTE_ZEILE,
                    d.name(), koordinaten(p),
                    d.hatTermin() ? Festkalender.tageBis(d.termin(), heute) : "–"), false);
        }
        // The number of listed villages becomes the command result, so three villages yield 3.
        return register.doerfer().size();
    }

    /** Die Koordinaten zum Anklicken: ein Klick teleportiert hin. */
    static Component koordinaten(BlockPos p) {
        // Shows the position as green text such as "[10 64 -5]". A click runs the teleport command
        // from tpBefehl, and hovering shows the HINREISEN text.
        return Component.literal("[" + p.getX() + " " + p.getY() + " " + p.getZ() + "]")
                .withStyle(stil -> stil.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent.RunCommand(tpBefehl(p)))
                        .withHoverEvent(new HoverEvent.ShowText(Component.translatable(HINREISEN))));
    }

    /** Der Teleportbefehl in die Oberwelt, mittig auf den Block über der Position. */
    static String tpBefehl(BlockPos p) {
        // Locale.ROOT keeps the decimal point a dot even under a German locale, where %.1f would
        // otherwise print a comma the command parser rejects. For p = (10, 64, -5) this yields "tp
        // @s 10.5 65 -4.5", the middle of the block one above. The execute prefix sends the player
        // to the overworld even from another dimension.
        return String.format(Locale.ROOT, "/execute in minecraft:overworld run tp @s %.1f %d %.1f",
                p.getX() + 0.5, p.getY() + 1, p.getZ() + 0.5);
    }

    /** Das Dorf, in dem die Quelle steht, sonst das nächstgelegene. */
    private static Optional<Dorf> naechstes(CommandSourceStack quelle) {
        // containing floors the source's double coordinates to the enclosing block.
        BlockPos pos = BlockPos.containing(quelle.getPosition());
        DorfRegister register = Schuetzendorf.lesen(quelle.getServer());
        // dorfUm is tried first. The nearest-by-squared-distance search only runs when no village
        // encloses the position. An empty register gives an empty Optional, which every caller
        // turns into the KEINE failure.
        return register.dorfUm(pos)
                .or(() -> register.doerfer().stream()
                        .min(Comparator.comparingDouble(d -> d.zentrum().distSqr(pos))));
    }

    /** {@code /schuetzendorf buergerhalle}: fragt nach, bevor die Bürgerhalle neu gebaut wird. */
    private static int buergerhalleFragen(CommandContext<CommandSourceStack> ctx) {
        // The question goes to the village resolved now, but the button fixes that village's
        // centre x and z, so the later confirmation does not depend on where the player stands.
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        // Der Knopf führt den Bestätigungsbefehl mit den Koordinaten des Dorfzentrums aus.
        Component knopf = Component.translatable(HALLE_KNOPF).withStyle(stil -> stil.withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent.RunCommand("/schuetzendorf buergerhalle bestaetigen "
                        + dorf.get().zentrum().getX() + " " + dorf.get().zentrum().getZ())));
        // Only the caller sees the question, so nothing is rebuilt or announced before the button
        // is clicked.
        ctx.getSource().sendSuccess(() -> Component.translatable(HALLE_FRAGE, dorf.get().name()).append(" ").append(knopf), false);
        return 1;
    }

    /** {@code /schuetzendorf kirche}: fragt nach, bevor die Kirche neu gebaut wird. */
    private static int kircheFragen(CommandContext<CommandSourceStack> ctx) {
        // Same flow as buergerhalleFragen, but the button leads to the church confirmation.
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        Component knopf = Component.translatable(KIRCHE_KNOPF).withStyle(stil -> stil.withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent.RunCommand("/schuetzendorf kirche bestaetigen "
                        + dorf.get().zentrum().getX() + " " + dorf.get().zentrum().getZ())));
        // Shown only to the caller; the red button runs "/schuetzendorf kirche bestaetigen"
        // followed by the centre x and z.
        ctx.getSource().sendSuccess(() -> Component.translatable(KIRCHE_FRAGE, dorf.get().name()).append(" ").append(knopf), false);
        return 1;
    }

    /** {@code /schuetzendorf kirche bestaetigen}: baut die Kirche neu und setzt danach den Marktplatz neu. */
    private static int kirche(CommandContext<CommandSourceStack> ctx) {
        // x and z come from the button text, or from whatever the player typed by hand.
        int x = IntegerArgumentType.getInteger(ctx, "x");
        int z = IntegerArgumentType.getInteger(ctx, "z");
        // A village matches when its centre has the same x and z; the y coordinate is ignored and
        // the first match wins. Coordinates that fit no village lead to the KEINE failure.
        Optional<Dorf> dorf = Schuetzendorf.lesen(ctx.getSource().getServer()).doerfer().stream()
                .filter(d -> d.zentrum().getX() == x && d.zentrum().getZ() == z)
                .findFirst();
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        // Rebuilds the church in the overworld and returns a result enum instead of throwing.
        Kirchenumbau.Ergebnis e = Kirchenumbau.neuBauen(ctx.getSource().getServer().overworld(), dorf.get());
        // The key is derived from the enum name; for example, GEBAUT gives
        // "commands.schuetzenfest.dorf.kirche.gebaut". Success and failure therefore use the same
        // key pattern.
        String schluessel = KIRCHE + "." + e.name().toLowerCase(Locale.ROOT);
        // Any result other than GEBAUT is a failure and gets its own translated text with the
        // village name.
        if (e != Kirchenumbau.Ergebnis.GEBAUT) {
            ctx.getSource().sendFailure(Component.translatable(schluessel, dorf.get().name()));
            return 0;
        }
        // Expects the village to have a Marktplatz; with none, orElseThrow throws
        // NoSuchElementException and the command ends there.
        Marktplatz alt = dorf.get().marktplatz().orElseThrow();
        // After a successful rebuild, a new Marktplatz is derived from the old one's origin and
        // rotation and stored under the village centre.
        Schuetzendorf.marktplatzSetzen(ctx.getSource().getServer(), dorf.get().zentrum(),
                Marktplatz.ausStueck(alt.ursprung(), alt.drehung()));
        // The success text is broadcast to operators because the world was changed.
        ctx.getSource().sendSuccess(() -> Component.translatable(schluessel, dorf.get().name()).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /** {@code /schuetzendorf buergerhalle bestaetigen}: erst jetzt wird die Halle neu gebaut. */
    private static int buergerhalle(CommandContext<CommandSourceStack> ctx) {
        // The coordinates carried by the confirmation button identify the village whose hall is
        // rebuilt.
        int x = IntegerArgumentType.getInteger(ctx, "x");
        int z = IntegerArgumentType.getInteger(ctx, "z");
        // Matches the centre's x and z exactly, as kirche does; a village deleted since the
        // question fails with KEINE.
        Optional<Dorf> dorf = Schuetzendorf.lesen(ctx.getSource().getServer()).doerfer().stream()
                .filter(d -> d.zentrum().getX() == x && d.zentrum().getZ() == z)
                .findFirst();
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        // Rebuilds the hall and reports the outcome as an enum, whose lowercased name completes
        // the HALLE key.
        Hallenumbau.Ergebnis e = Hallenumbau.neuBauen(ctx.getSource().getServer().overworld(), dorf.get());
        String schluessel = HALLE + "." + e.name().toLowerCase(Locale.ROOT);
        // Every result except GEBAUT is sent as a failure with result 0.
        if (e != Hallenumbau.Ergebnis.GEBAUT) {
            ctx.getSource().sendFailure(Component.translatable(schluessel, dorf.get().name()));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(schluessel, dorf.get().name()).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * {@code /schuetzendorf buergerhalle uebernehmen}: übernimmt die Reparaturausnahmen der Halle an
     * der Festwiese des nächsten Dorfes und meldet, wie viele neu hinzukamen.
     */
    private static int buergerhalleUebernehmen(CommandContext<CommandSourceStack> ctx) {
        // Takes the village around the caller or the nearest one; there is no confirmation step
        // here.
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        String name = dorf.get().name();
        // The hall location is derived from the Festwiese, so a village without one cannot take
        // over the exceptions.
        if (dorf.get().festwiese().isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(HALLE + ".keine_wiese", name));
            return 0;
        }
        // HallenLage.von turns the Festwiese into the hall location, and uebernehmen returns how
        // many exceptions were newly added.
        int neu = HallenreparaturAusnahmen.uebernehmen(
                ctx.getSource().getServer().overworld(),
                HallenLage.von(dorf.get().festwiese().get()));
        // A negative count is reported as "nicht_geladen". Zero is still a success, meaning
        // nothing new was added.
        if (neu < 0) {
            ctx.getSource().sendFailure(Component.translatable(HALLE + ".nicht_geladen", name));
            return 0;
        }
        // Broadcasts the village name and the number of new exceptions to operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(HALLE_UEBERNOMMEN, name, neu), true);
        return 1;
    }

    /** {@code /schuetzendorf info}: Die Vollansicht für das Dorf, in dem man gerade steht. */
    private static int info(CommandContext<CommandSourceStack> ctx) {
        // Unlike liste, this covers a single village: the one around the caller or the nearest.
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        // DorfTexte.info prepares the full view as separate lines, and each is sent as its own
        // chat message.
        for (Component zeile : DorfTexte.info(ctx.getSource().getServer(), dorf.get())) {
            ctx.getSource().sendSuccess(() -> zeile, false);
        }
        return 1;
    }

    /**
     * {@code /schuetzendorf strassen}: das Straßennetz des Dorfes: Gesamtlänge, Kreuzungen, Kanten
     * und die Länge der Route, sofern es eine gibt.
     */
    private static int strassen(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack quelle = ctx.getSource();
        Optional<Dorf> dorf = naechstes(quelle);
        if (dorf.isEmpty()) {
            quelle.sendFailure(Component.translatable(KEINE));
            return 0;
        }
        // The road net is always read in the overworld, whatever dimension the caller is in.
        ServerLevel level = quelle.getServer().overworld();
        Dorf d = dorf.get();
        // bereit is checked before einlesen; when it reports false, the command stops with
        // STRASSEN_NICHT_GELADEN.
        if (!Strassennetze.bereit(level, d)) {
            quelle.sendFailure(Component.translatable(STRASSEN_NICHT_GELADEN, d.name()));
            return 0;
        }
        Strassennetz netz = Strassennetze.einlesen(level, d);
        // Only nodes of kind KREUZUNG count as crossings; the other node kinds are skipped.
        long kreuzungen = netz.knoten().stream().filter(k -> k.art() == Strassennetz.Art.KREUZUNG).count();
        // The total length is rounded with Math.round, so 123.5 is shown as 124. The edge count is
        // the size of the edge list.
        quelle.sendSuccess(() -> Component.translatable(STRASSEN, d.name(),
                Math.round(netz.strassenlaenge()), kreuzungen, netz.kanten().size())
                .withStyle(ChatFormatting.GOLD), false);
        // The route is fetched separately and may be missing even when the net is loaded.
        Optional<Route> route = Strassennetze.route(level, d);
        if (route.isPresent()) {
            quelle.sendSuccess(() -> Component.translatable(STRASSEN_ROUTE, Math.round(route.get().laenge())), false);
        } else {
            // A missing route is shown as a failure text, but the command still returns 1 because
            // the net itself was reported.
            quelle.sendFailure(Component.translatable(STRASSEN_KEINE_ROUTE));
        }
        // pruefen depends on this 1 to tell a reported net apart from the two early failures.
        return 1;
    }

    /**
     * {@code /schuetzendorf pruefen}: wie {@code strassen}, dazu jede Wegsicherung des Dorfes, rot
     * markiert, wo der Weg unpassierbar ist.
     */
    private static int pruefen(CommandContext<CommandSourceStack> ctx) {
        // Runs the full strassen report first, so its lines come before the checks.
        if (strassen(ctx) == 0) {
            return 0; // fehlt unser Netz, gibt es nichts zu prüfen, und `strassen` hat es gemeldet
        }
        CommandSourceStack quelle = ctx.getSource();
        ServerLevel level = quelle.getServer().overworld();
        // Resolves the nearest village again from the same source position to get its centre.
        Dorf d = naechstes(quelle).orElseThrow(); // `strassen` hat es eben noch gesehen
        // Safeguard reports are looked up by the village centre.
        List<Wegsicherung.Meldung> meldungen = Strassennetze.meldungen(level, d.zentrum());
        // Built entries are counted here; the rest, meldungen.size() minus gebaut, are the
        // impassable ones shown in the header.
        long gebaut = meldungen.stream().filter(Wegsicherung.Meldung::gebaut).count();
        quelle.sendSuccess(() -> Component.translatable(PRUEFEN, gebaut, meldungen.size() - gebaut)
                .withStyle(ChatFormatting.GOLD), false);
        for (Wegsicherung.Meldung m : meldungen) {
            // The measure's kennung selects the translation key for its kind, which is shown next
            // to built entries.
            Component art = Component.translatable("schuetzenfest.wegbau." + m.massnahme().kennung());
            // Built entries show the measure and a clickable position. Unbuilt ones are red and
            // show a reason key formed from m.grund().
            if (m.gebaut()) {
                quelle.sendSuccess(() -> Component.translatable(PRUEFEN_GEBAUT, art, koordinaten(m.pos())), false);
            } else {
                quelle.sendSuccess(() -> Component.translatable(PRUEFEN_UNPASSIERBAR, koordinaten(m.pos()),
                                Component.translatable("schuetzenfest.wegbau.grund." + m.grund()))
                        .withStyle(ChatFormatting.RED), false);
            }
        }
        return 1;
    }

    /** {@code /schuetzendorf umwandeln}: Das Dorf an der eigenen Position wird Schützendorf. */
    private static int umwandeln(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack quelle = ctx.getSource();
        // Reference comparison with the server's overworld: village conversion is refused in any
        // other dimension.
        if (quelle.getLevel() != quelle.getServer().overworld()) {
            quelle.sendFailure(Component.translatable("dorf.schuetzenfest.nur_oberwelt"));
            return 0;
        }
        // The block under the caller decides which village is converted or completed.
        BlockPos pos = BlockPos.containing(quelle.getPosition());

        // Schon ein Schützendorf: fehlende Festwiese und fehlendes Hotel werden nachgebaut. Stehen
        // beide schon, gibt es hier nichts mehr zu bauen.
        Optional<Dorf> vorhanden = Schuetzendorf.lesen(quelle.getServer()).dorfUm(pos);
        // An existing village is not converted again; only its missing parts are built.
        if (vorhanden.isPresent()) {
            Dorf d = vorhanden.get();
            // With both Festwiese and hotel present there is nothing left to do, so it fails with
            // NICHT_UMGEWANDELT.
            if (d.festwiese().isPresent() && d.hotel().isPresent()) {
                quelle.sendFailure(Component.translatable(NICHT_UMGEWANDELT));
                return 0;
            }
            int ergebnis = 0; // eine fehlende Festwiese ist kein Fehlschlag: das Hotel kann
            // noch gelingen
            d.marktplatz().ifPresent(m -> Gelaendeausgleich.marktplatz(quelle.getLevel(), m));
            // Das Festgelände nachbauen.
            if (d.festwiese().isEmpty()) {
                // Builds the festival ground around the village centre; an empty result means it
                // could not be placed.
                Optional<Festwiese> wiese = Festgelaende.bauen(quelle.getLevel(), d.zentrum());
                if (wiese.isEmpty()) {
                    // A failed Festwiese is reported, but execution continues so the hotel can
                    // still be tried.
                    quelle.sendFailure(Component.translatable("dorf.schuetzenfest.keine_festwiese", d.name()));
                } else {
                    // Only a built Festwiese is stored in the register under the village centre.
                    Schuetzendorf.festwieseSetzen(quelle.getServer(), d.zentrum(), wiese.get());
                    quelle.sendSuccess(() -> Component.translatable(FESTWIESE_GEBAUT, d.name())
                            .withStyle(ChatFormatting.GOLD), true);
                    ergebnis = 1;
                }
            }
            // Das Straßennetz des Dorfes verwerfen.
            Strassennetze.vergessen(quelle.getLevel(), d.zentrum());
            // Das Hotel nachbauen.
            if (d.hotel().isEmpty()) {
                // The hotel is attempted whenever it is missing, regardless of how the Festwiese
                // attempt went.
                if (DorfGenerator.hotelBauen(quelle.getLevel(), d.zentrum()).isPresent()) {
                    quelle.sendSuccess(() -> Component.translatable(HOTEL_GEBAUT, d.name())
                            .withStyle(ChatFormatting.GOLD), true);
                    ergebnis = 1;
                } else {
                    quelle.sendFailure(Component.translatable(KEIN_HOTEL, d.name()));
                }
            }
            // Result 1 if at least one part was built, 0 if neither was. For example, a failed
            // Festwiese but a built hotel gives 1.
            return ergebnis;
        }

        // Converting a plain village returns the new Dorf, or nothing if the position cannot be
        // converted.
        Optional<Dorf> dorf = DorfGenerator.umwandeln(quelle.getLevel(), pos);
        if (dorf.isEmpty()) {
            quelle.sendFailure(Component.translatable(NICHT_UMGEWANDELT));
            return 0;
        }
        // Announces the new name and clickable centre coordinates to operators.
        quelle.sendSuccess(() -> Component.translatable(UMGEWANDELT,
                dorf.get().name(), koordinaten(dorf.get().zentrum())).withStyle(ChatFormatting.GOLD), true);
        // Missing parts of a fresh conversion are only reported, and the result stays 1.
        if (dorf.get().festwiese().isEmpty()) {
            // Ohne Festgelände gilt die Umwandlung trotzdem als gelungen.
            quelle.sendFailure(Component.translatable("dorf.schuetzenfest.keine_festwiese", dorf.get().name()));
        }
        if (dorf.get().hotel().isEmpty()) {
            quelle.sendFailure(Component.translatable(KEIN_HOTEL, dorf.get().name()));
        }
        return 1;
    }

    /** {@code /schuetzendorf walze}: meldet, wie viele Walzaufträge am Dorf noch offen sind. */
    private static int walze(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack quelle = ctx.getSource();
        Optional<Dorf> dorf = naechstes(quelle);
        if (dorf.isEmpty()) {
            quelle.sendFailure(Component.translatable(KEINE));
            return 0;
        }
        Dorf d = dorf.get();
        ServerLevel level = quelle.getServer().overworld();
        // Walze work is only reported once the village's road net is ready; otherwise it fails
        // like strassen.
        if (!Strassennetze.bereit(level, d)) {
            quelle.sendFailure(Component.translatable(STRASSEN_NICHT_GELADEN, d.name()));
            return 0;
        }
        // The net is read in before Strassenwalze.offen is asked for this centre.
        Strassennetze.einlesen(level, d);
        int offen = Strassenwalze.offen(level, d.zentrum());
        // A positive count selects WALZE with the number. Zero selects WALZE_KEINE, and both are
        // broadcast.
        quelle.sendSuccess(() -> (offen > 0 ? Component.translatable(WALZE, d.name(), offen)
                : Component.translatable(WALZE_KEINE, d.name())).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /** {@code /schuetzendorf walze sofort}: alle offenen Walzaufträge sofort ausführen. */
    private static int walzeSofort(CommandContext<CommandSourceStack> ctx) {
        // Works on the whole overworld, not just the nearest village; n is the count reported by
        // allesSofort.
        int n = Strassenwalze.allesSofort(ctx.getSource().getServer().overworld());
        ctx.getSource().sendSuccess(() -> Component.translatable(WALZE_SOFORT, n).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * {@code /schuetzendorf erdarbeiten}: holt die Böschungen um Marktplatz, Festwiese und Hotel
     * des nächsten Dorfes nach.
     */
    private static int erdarbeiten(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack quelle = ctx.getSource();
        Optional<Dorf> dorf = naechstes(quelle);
        if (dorf.isEmpty()) {
            quelle.sendFailure(Component.translatable(KEINE));
            return 0;
        }
        Dorf d = dorf.get();
        ServerLevel level = quelle.getServer().overworld();
        // The three embankment jobs run inside Erdbau.mitBagger. The lambda returns null because
        // only its side effects matter.
        Erdbau.mitBagger(level, () -> {
            // The marketplace embankment spans the rectangle from anlageVon to anlageBis in x and
            // z, one block below the marketplace's lower y.
            d.marktplatz().ifPresent(m -> Gelaendeausgleich.boeschung(level,
                    m.anlageVon().getX(), m.anlageVon().getZ(),
                    m.anlageBis().getX(), m.anlageBis().getZ(), m.von().getY() - 1, 40));
            // Each part is handled only when the village has it; missing parts are skipped without
            // a message.
            d.festwiese().ifPresent(w -> Festgelaende.boeschungNachholen(level, d.zentrum(), w));
            // The hotel embankment also gets the marketplace that Festgelaende.marktplatz reports
            // for the centre.
            d.hotel().ifPresent(h -> Hotelbau.boeschung(level, h, Festgelaende.marktplatz(level, d.zentrum())));
            return null;
        });
        // Liegt ein Erdbauauftrag in der Nähe des Dorfes, wurde die Arbeit eingeplant.
        boolean geplant = level.getAttachedOrElse(Erdbau.AUFTRAEGE, List.of())
                .stream().anyMatch(a -> a.mitte().closerThan(d.zentrum(), 256));
        // The check uses a strict distance below 256 blocks from the centre, so a job 200 blocks
        // away counts and one exactly 256 away does not. Any listed job in range counts, whichever
        // command queued it. Without any jobs, the attachment falls back to an empty list and
        // ERDARBEITEN_KEINE is sent.
        quelle.sendSuccess(() -> Component.translatable(geplant ? ERDARBEITEN : ERDARBEITEN_KEINE, d.name())
                .withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /** {@code /schuetzendorf erdarbeiten sofort}: alle geplanten Erdarbeiten sofort ausführen. */
    private static int erdarbeitenSofort(CommandContext<CommandSourceStack> ctx) {
        // Runs every queued earthwork job in the overworld at once, with no per-village filter and
        // no count in the message.
        Erdbau.allesSofort(ctx.getSource().getServer().overworld());
        ctx.getSource().sendSuccess(() -> Component.translatable(ERDARBEITEN_SOFORT).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /** {@code /schuetzendorf festwiese}: verbreitert die Festwiese des nächsten Dorfes. */
    private static int festwiese(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack quelle = ctx.getSource();
        Optional<Dorf> dorf = naechstes(quelle);
        if (dorf.isEmpty()) {
            quelle.sendFailure(Component.translatable(KEINE));
            return 0;
        }
        Dorf d = dorf.get();
        // Widening needs an existing Festwiese.
        if (d.festwiese().isEmpty()) {
            quelle.sendFailure(Component.translatable(WIESE_KEINE, d.name()));
            return 0;
        }
        // A width of 93 or more counts as already wide, so 93 is refused while 92 goes on.
        if (d.festwiese().get().breite() >= 93) {
            quelle.sendFailure(Component.translatable(WIESE_SCHON_BREIT, d.name()));
            return 0;
        }
        // Only a Festwiese whose length, as given by Hallenumbau.laenge, is exactly 76 may be
        // widened; any other length is reported as too short.
        if (Hallenumbau.laenge(d.festwiese().get()) != 76) {
            quelle.sendFailure(Component.translatable(WIESE_ZU_KURZ, d.name()));
            return 0;
        }
        // erweitern returns the widened Festwiese, or nothing when there is no room, in which case
        // the register stays unchanged.
        Optional<Festwiese> neu = Festgelaende.erweitern(quelle.getServer().overworld(), d.zentrum(), d.festwiese().get());
        if (neu.isEmpty()) {
            quelle.sendFailure(Component.translatable(WIESE_KEIN_PLATZ, d.name()));
            return 0;
        }
        // The new Festwiese replaces the old one under the village centre, and the road net is
        // then dropped so that later reads start afresh.
        Schuetzendorf.festwieseSetzen(quelle.getServer(), d.zentrum(), neu.get());
        Strassennetze.vergessen(quelle.getServer().overworld(), d.zentrum());
        // Reports the new width taken from the widened Festwiese.
        quelle.sendSuccess(() -> Component.translatable(WIESE_VERBREITERT, d.name(), neu.get().breite())
                .withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /** {@code /schuetzendorf vorziehen}: zieht das Fest des nächsten Dorfes vor. */
    private static int vorziehen(CommandContext<CommandSourceStack> ctx) {
        Optional<Dorf> dorf = naechstes(ctx.getSource());
        if (dorf.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(KEINE));
            return 0;
        }
        // An empty result from Schuetzendorf.vorziehen means the festival cannot be brought
        // forward, and the command fails.
        if (Schuetzendorf.vorziehen(ctx.getSource().getServer(), dorf.get().zentrum(), true).isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("dorf.schuetzenfest.nicht_vorziehbar"));
            return 0;
        }
        ctx.getSource().sendSuccess(
                () -> Component.translatable(SOFORT, dorf.get().name()), true);
        return 1;
    }
}
