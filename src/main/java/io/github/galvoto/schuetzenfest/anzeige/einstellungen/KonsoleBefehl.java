/*
 * Adds /schuetzenfest konsole lesen and setzen for owner-level sources, which read and write the
 * tabs that enable konsole(). Answers are given as one-line JSON. lesen lists each such tab with
 * its flattened fields, any bounds and its file path relative to the game folder. setzen validates
 * a single change with the same pruefen used by the in-game screen and writes it through schreiben
 * with the "Web-Konsole" label. Failures reply with ok false and a fehler text, and the command
 * then returns 0; other replies return 1.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class KonsoleBefehl {

  /**
   * With HTML escaping disabled, characters such as < and = appear literally in replies.
   */
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private KonsoleBefehl() {
  }

  static void register() {
    CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment)
        -> dispatcher.register(Commands.literal("schuetzenfest").then(
        Commands.literal("konsole")
            .requires(Commands.hasPermission(Commands.LEVEL_OWNERS))
            .then(Commands.literal("lesen").executes(
                ctx -> antworten(ctx, lesen(ctx.getSource().getServer()))))
            .then(Commands.literal("setzen").then(Commands.argument("reiter", StringArgumentType.word()).then(
                Commands.argument("pfad", StringArgumentType.word())
                    .executes(ctx -> antworten(ctx, setzen(ctx.getSource().getServer(),
                        StringArgumentType.getString(ctx, "reiter"),
                        StringArgumentType.getString(ctx, "pfad"), "")))
                    .then(Commands.argument("wert", StringArgumentType.greedyString())
                        .executes(ctx -> antworten(ctx, setzen(ctx.getSource().getServer(),
                            StringArgumentType.getString(ctx, "reiter"),
                            StringArgumentType.getString(ctx, "pfad"),
                            StringArgumentType.getString(ctx, "wert")))))))))));
  }

  private static int antworten(CommandContext<CommandSourceStack> ctx,
      JsonObject antwort) {
    String text = GSON.toJson(antwort);
    ctx.getSource().sendSuccess(() -> Component.literal(text), false);
    // Only an explicit ok false yields 0, so lesen replies, which have no ok key, return 1.
    return antwort.has("ok") && !antwort.get("ok").getAsBoolean() ? 0 : 1;
  }

  static JsonObject lesen(MinecraftServer server) {
    JsonArray reiter = new JsonArray();
    for (Reiter r : EinstellungenServer.alle()) {
      if (r.konsole()) {
        // The file entry is omitted when the tab has no file or the file lies outside the game
        // folder.
        reiter.add(reiterJson(r.id(), r.lesen(server), r.grenzen(),
            r.datei().map(KonsoleBefehl::relativ).orElse(null)));
      }
    }
    JsonObject j = new JsonObject();
    j.add("reiter", reiter);
    return j;
  }

  /**
   * Unlike the client payload, which sends zeros, fields without a bound carry no min, max or
   * schritt here.
   */
  static JsonObject reiterJson(String id, JsonObject werte, Map<String, Reiter.Grenze> grenzen,
      String datei) {
    JsonObject j = new JsonObject();
    j.addProperty("id", id);
    if (datei != null) {
      j.addProperty("datei", datei);
    }
    JsonArray felder = new JsonArray();
    for (JsonEinstellungen.Eintrag e : JsonEinstellungen.flach(werte)) {
      JsonObject f = new JsonObject();
      f.addProperty("pfad", e.pfad());
      f.addProperty("typ", e.typ().name());
      f.addProperty("wert", e.wert());
      Reiter.Grenze g = grenzen.get(e.pfad());
      if (g != null) {
        f.addProperty("min", g.min());
        f.addProperty("max", g.max());
        f.addProperty("schritt", g.schritt());
      }
      felder.add(f);
    }
    j.add("felder", felder);
    return j;
  }

  static JsonObject setzen(MinecraftServer server, String id, String pfad, String wert) {
    Optional<Reiter> r = EinstellungenServer.reiter(id).filter(Reiter::konsole);
    if (r.isEmpty()) {
      return fehler("Unbekannter Reiter: " + id);
    }
    JsonObject werte = r.get().lesen(server);
    // The old display value is taken before the change for the reply. It stays null when the path
    // is not among the flattened fields, and the reply then has no alt.
    String alt = JsonEinstellungen.flach(werte).stream()
        .filter(e -> e.pfad().equals(pfad)).map(JsonEinstellungen.Eintrag::wert)
        .findFirst().orElse(null);
    EinstellungenServer.Ergebnis ergebnis = EinstellungenServer.pruefen(r.get(), werte,
        Map.of(pfad, wert));
    if (!ergebnis.gueltig()) {
      // All reasons are joined, although a single change yields at most one.
      return fehler(pfad + ": " + String.join(", ", ergebnis.fehler().values()));
    }
    Optional<Component> f = r.get().schreiben(server, ergebnis.werte(), "Web-Konsole");
    if (f.isPresent()) {
      // The error component is flattened to plain text for the JSON reply.
      return fehler(f.get().getString());
    }
    JsonObject j = new JsonObject();
    j.addProperty("ok", true);
    if (alt != null) {
      j.addProperty("alt", alt);
    }
    return j;
  }

  private static JsonObject fehler(String text) {
    JsonObject j = new JsonObject();
    j.addProperty("ok", false);
    j.addProperty("fehler", text);
    return j;
  }

  // Pfad relativ zum Spielordner, sonst null
  private static String relativ(Path datei) {
    Path spiel = FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize();
    Path d = datei.toAbsolutePath().normalize();
    // Backslashes become forward slashes, so "config\x.json" is reported as "config/x.json".
    return d.startsWith(spiel) ? spiel.relativize(d).toString().replace('\\', '/')
        : null;
  }
}
