/*
 * Keeps the ride lists on the server, loaded from a config file at start and cleared at stop, and
 * sends the full state to players. A Setzen packet goes through setzen, which checks the sender,
 * drops songs the server lacks, replaces the whole map, saves it and sends the new state to
 * everyone. Each tick checks whether the list of the server's own songs has changed and resends to
 * all when it has. Players also get the state on join and whenever a command or the settings tab
 * opens the menu.
 */
package io.github.galvoto.schuetzenfest.kirmes.musik;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenServer;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.Reiter;
import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;
import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-Seite der Kirmesmusik: die Listen leben in eigener Datei
 * (kirmesmusik.json) und werden an alle Spieler verteilt, sobald sie sich
 * oder die eigenen Lieder ändern.
 */
public final class KirmesMusikServer {

    public static final String DATEI = "kirmesmusik.json";

    /**
     * Writes the file with indentation and line breaks.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Die Listen je Fahrgeschäft; unveränderlich, wird bei jeder Änderung ganz ersetzt. */
    private static volatile Map<String, KirmesListen.Liste> listen = Map.of();

    /** Die Liederliste, zu der zuletzt der Stand an alle gesendet wurde. */
    private static List<EigeneLieder.Lied> gesendeteLieder = List.of();

    private KirmesMusikServer() {
    }

    public static Path datei() {
        // Resolves to a schuetzenfest folder inside the config directory.
        return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve(DATEI);
    }

    public static Map<String, KirmesListen.Liste> listen() {
        // Returns the map itself; it is immutable and only ever replaced whole, so a caller holds
        // a consistent snapshot.
        return listen;
    }

    // --- Leben -----------------------------------------------------------------

    public static void register() {
        // Stand and Oeffnen go to the client and Setzen to the server; the types are registered
        // before the receiver for Setzen is attached.
        PayloadTypeRegistry.clientboundPlay().register(KirmesMusikPakete.Stand.TYPE, KirmesMusikPakete.Stand.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(KirmesMusikPakete.Oeffnen.TYPE, KirmesMusikPakete.Oeffnen.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(KirmesMusikPakete.Setzen.TYPE, KirmesMusikPakete.Setzen.CODEC);

        // Passes each incoming Setzen to setzen together with the sending player, whose rights are
        // checked there.
        ServerPlayNetworking.registerGlobalReceiver(KirmesMusikPakete.Setzen.TYPE,
                (paket, kontext) -> setzen(kontext.player(), paket.zuweisung()));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> laden());
        // Clearing both on stop means the next start reloads the file, and the tick check compares
        // against an empty list again.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            listen = Map.of();
            gesendeteLieder = List.of();
        });

        // A joining player gets the full state at once, before any menu is opened.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> standSenden(handler.player));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The lists are compared by identity, not by content: any new list object from
            // EigeneLieder.alle() counts as a change and sends the state to every player once.
            if (EigeneLieder.alle() != gesendeteLieder) {
                gesendeteLieder = EigeneLieder.alle();
                allenSenden(server);
            }
        });

        // Registers /schuetzenfest kirmesmenue with an optional ride name. Suggestions come from
        // the known pieces, and an omitted or unknown name opens the menu without a ride.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, umgebung) ->
                dispatcher.register(Commands.literal("schuetzenfest")
                        .then(Commands.literal("kirmesmenue")
                                .executes(ctx -> oeffnen(ctx.getSource().getPlayerOrException(), ""))
                                .then(Commands.argument("fahrgeschaeft", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                KirmesMusik.STUECKE.stream().map(KirmesMusik.Stueck::fahrgeschaeft), b))
                                        .executes(ctx -> oeffnen(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "fahrgeschaeft")))))));

        // Adds the menu as a tab to the settings screen.
        EinstellungenServer.reiterAnmelden(new MenueReiter());
    }

    /**
     * Schickt dem Spieler den aktuellen Stand und öffnet das Menü, bei dem
     * Fahrgeschäft, wenn es bekannt ist, sonst ohne.
     */
    public static int oeffnen(ServerPlayer spieler, String fahrgeschaeft) {
        // The state goes out first, so the client already has songs and lists when the open
        // request follows; the return value 1 is the command's success count.
        standSenden(spieler);
        ServerPlayNetworking.send(spieler, new KirmesMusikPakete.Oeffnen(KirmesListen.bekannt(fahrgeschaeft) ? fahrgeschaeft : ""));
        return 1;
    }

    /** Ändern dürfen Operatoren und der Besitzer einer Einzelspielerwelt. */
    public static boolean darfAendern(ServerPlayer spieler) {
        MinecraftServer server = EinstellungenServer.server(spieler);
        return EinstellungenServer.istOperator(spieler) || server.isSingleplayerOwner(spieler.nameAndId());
    }

    /** Ein Setzen vom Spieler: wer darf, dem wird's geschrieben - alle anderen sehen statt dessen, wie's war. */
    static void setzen(ServerPlayer spieler, KirmesMusikPakete.Zuweisung z) {
        // A refused change gets a red message and the current state, which resets the player's
        // menu to what the server holds.
        if (!darfAendern(spieler)) {
            spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.kirmesmenue.nur_ansehen").withStyle(ChatFormatting.RED));
            standSenden(spieler);
            return;
        }
        // A change for an unknown ride is dropped without a message.
        if (!KirmesListen.bekannt(z.fahrgeschaeft())) {
            return;
        }
        // Lieder, die es (nicht mehr) gibt, fliegen heraus
        Set<String> vorhanden = EigeneLieder.alle().stream().map(EigeneLieder.Lied::hash).collect(Collectors.toSet());
        // Copies, changes and swaps in a whole new immutable map, so readers of the volatile field
        // never see a half-made change.
        Map<String, KirmesListen.Liste> neu = new LinkedHashMap<>(listen);
        neu.put(z.fahrgeschaeft(), z.liste().nur(vorhanden));
        listen = Map.copyOf(neu);
        // Saves before the broadcast. A failed save is only logged, and the new lists still go to
        // everyone.
        speichern();
        allenSenden(EinstellungenServer.server(spieler));
    }

    // --- Datei -----------------------------------------------------------------

    static void laden() {
        Path pfad = datei();
        // With no file there are no lists at all.
        if (Files.notExists(pfad)) {
            listen = Map.of();
            return;
        }
        try (Reader r = Files.newBufferedReader(pfad, StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(r, JsonObject.class);
            // Gson gives null for an empty file; ausJson skips unknown rides and broken entries.
            listen = json == null ? Map.of() : Map.copyOf(KirmesListen.ausJson(json));
        } catch (IOException | RuntimeException e) {
            // A read or parse failure leaves no lists rather than a partial map.
            Schuetzenfest.LOGGER.warn("{} nicht lesbar, Fahrgesch\u00e4fte spielen ihre eigene Musik: {}", pfad,
                    e.getMessage());
            listen = Map.of();
        }
    }

    private static void speichern() {
        Path pfad = datei();
        try {
            // Creates the schuetzenfest folder first in case it does not exist yet.
            Files.createDirectories(pfad.getParent());
            try (Writer w = Files.newBufferedWriter(pfad, StandardCharsets.UTF_8)) {
                // alsJson leaves out empty lists with neither setting, so they disappear from the
                // file.
                GSON.toJson(KirmesListen.alsJson(listen), w);
            }
        } catch (IOException e) {
            Schuetzenfest.LOGGER.warn("{} nicht gespeichert: {}", pfad, e.getMessage());
        }
    }

    // --- Der Pakettext ---------------------------------------------------------

    static KirmesMusikPakete.Stand stand(boolean darfAendern) {
        List<KirmesMusikPakete.Lied> lieder = new ArrayList<>();
        for (EigeneLieder.Lied lied : EigeneLieder.alle()) {
            // Namen auf die Länge kürzen, die das Paket zulässt
            String name = lied.name().length() > 64 ? lied.name().substring(0, 64) : lied.name();
            lieder.add(new KirmesMusikPakete.Lied(lied.hash(), name, lied.sekunden()));
        }
        List<KirmesMusikPakete.Zuweisung> zuweisungen = new ArrayList<>();
        listen.forEach((fahrgeschaeft, liste) -> zuweisungen.add(KirmesMusikPakete.Zuweisung.von(fahrgeschaeft, liste)));
        // serverMillis is the server's wall-clock time at the moment the state is built.
        return new KirmesMusikPakete.Stand(lieder, zuweisungen, System.currentTimeMillis(), darfAendern);
    }

    static void standSenden(ServerPlayer spieler) {
        // Only players whose client accepts the Stand type get it; all others are skipped without
        // a message.
        if (ServerPlayNetworking.canSend(spieler, KirmesMusikPakete.Stand.TYPE)) {
            ServerPlayNetworking.send(spieler, stand(darfAendern(spieler)));
        }
    }

    static void allenSenden(MinecraftServer server) {
        for (ServerPlayer spieler : server.getPlayerList().getPlayers()) {
            // Builds the state separately for each player, because darfAendern differs between
            // players.
            standSenden(spieler);
        }
    }

    /** Reiter in den Einstellungen, über den sich das Kirmesmenü öffnen lässt. */
    private static final class MenueReiter implements Reiter {
        @Override
        public String id() {
            return "kirmesmenue";
        }

        @Override
        public JsonObject lesen(ServerPlayer spieler) {
            // The tab holds no values of its own, so it reads an empty object, and writing changes
            // nothing.
            return new JsonObject();
        }

        @Override
        public Optional<Component> schreiben(ServerPlayer spieler, JsonObject neu) {
            return Optional.empty();
        }

        @Override
        public boolean darfAendern(ServerPlayer spieler) {
            // Every player may use this tab; whether they may change lists is decided later in
            // setzen.
            return true;
        }

        @Override
        public List<Component> infoZeilen(ServerPlayer spieler) {
            return List.of(Component.translatable("einstellungen.schuetzenfest.kirmesmenue.info"));
        }

        @Override
        public List<String> aktionen() {
            return List.of("menue");
        }

        @Override
        public Optional<Component> aktion(ServerPlayer spieler, String aktion) {
            // Ignores which action was named and opens the menu without a preselected ride.
            oeffnen(spieler, "");
            return Optional.empty();
        }
    }
}
