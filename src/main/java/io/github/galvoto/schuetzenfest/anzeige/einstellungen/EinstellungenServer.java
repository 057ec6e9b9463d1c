/*
 * Keeps a registry of settings tabs (Reiter) in registration order, sends a player a payload with
 * the fields of the tabs they may see, and applies the edits or actions the client sends back.
 * When a player is opened on a single tab, NUR_REITER remembers it so that later updates stay
 * limited to that tab, and opening the full screen clears the entry. Incoming edits are validated
 * by pruefen against a deep copy of the tab's current values, including integer bounds from its
 * Grenze map, and are written only when every change passes. Afterwards the tabs are resent with
 * the edited tab in focus. register must run once at startup, because it registers the payload
 * types, the receiver, the built-in tabs and the commands.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.farben.VereinsfarbenKonfig;
import io.github.galvoto.schuetzenfest.farben.VereinsfarbenServer;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzConfig;
import io.github.galvoto.schuetzenfest.festplatz.Gericht;
import io.github.galvoto.schuetzenfest.vogelschuss.VogelKonfig;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenConfig;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class EinstellungenServer {

  public static final String GESPEICHERT = "einstellungen.schuetzenfest.gespeichert";
  public static final String NUR_ANSEHEN = "einstellungen.schuetzenfest.nur_ansehen";
  public static final String FEHLER = "einstellungen.schuetzenfest.fehler";
  public static final String UNBEKANNT = "einstellungen.schuetzenfest.unbekannt";

  /**
   * A LinkedHashMap keeps registration order, which fixes the order in which tabs reach the client
   * and the console listing.
   */
  private static final Map<String, Reiter> REITER = new java.util.LinkedHashMap<>();

  // Spieler, denen nur ein einzelner Reiter geöffnet wurde
  private static final Map<UUID, String> NUR_REITER = new HashMap<>();

  private EinstellungenServer() {
  }

  /**
   * IDs may hold only lower-case letters, digits and underscores, because the ID becomes part of
   * the translation keys in feldName. A second tab with the same ID throws instead of replacing
   * the first.
   */
  public static void reiterAnmelden(Reiter reiter) {
    if (!reiter.id().matches("[a-z0-9_]+")) {
      throw new IllegalArgumentException("Ungültige Reiter-ID: " + reiter.id());
    }
    if (REITER.putIfAbsent(reiter.id(), reiter) != null) {
      throw new IllegalStateException("Reiter schon angemeldet: " + reiter.id());
    }
  }

  /**
   * The view is read-only but live, so it reflects tabs registered later.
   */
  static Collection<Reiter> alle() {
    return Collections.unmodifiableCollection(REITER.values());
  }

  public static Optional<Reiter> reiter(String id) {
    return Optional.ofNullable(REITER.get(id));
  }

  /**
   * Opening the full screen drops any single-tab restriction and sends an empty focus.
   */
  public static void oeffnen(ServerPlayer spieler) {
    NUR_REITER.remove(spieler.getUUID());
    senden(spieler, "", null);
  }

  /**
   * An unknown ID throws before any state changes. The ID then serves as both the focus and the
   * only tab sent.
   */
  public static void oeffnen(ServerPlayer spieler, String reiterId) {
    if (!REITER.containsKey(reiterId)) {
      throw new IllegalArgumentException("Unbekannter Reiter: " + reiterId);
    }
    NUR_REITER.put(spieler.getUUID(), reiterId);
    senden(spieler, reiterId, reiterId);
  }

  /**
   * A non-null nur sends only that tab, even if sichtbar would hide it. A null nur sends every tab
   * the player may see. The method returns silently when the player's client cannot receive the
   * payload.
   */
  private static void senden(ServerPlayer spieler, String fokus, String nur) {
    if (!ServerPlayNetworking.canSend(spieler, EinstellungenPayload.TYPE)) {
      return;
    }
    List<EinstellungenPayload.ReiterDaten> daten = new ArrayList<>();
    for (Reiter r : REITER.values()) {
      if (nur != null ? r.id().equals(nur) : r.sichtbar(spieler)) {
        daten.add(daten(spieler, r));
      }
    }
    ServerPlayNetworking.send(spieler, new EinstellungenPayload(fokus, daten));
  }

  /**
   * Fields without a Grenze carry 0 for min, max and step. For example, the vogel path
   * "teile.<id>" gets 1, 100 and 1.
   */
  static EinstellungenPayload.ReiterDaten daten(ServerPlayer spieler, Reiter r) {
    List<EinstellungenPayload.Feld> felder = new ArrayList<>();
    for (JsonEinstellungen.Eintrag e : JsonEinstellungen.flach(r.lesen(spieler))) {
      Reiter.Grenze g = r.grenzen().get(e.pfad());
      felder.add(new EinstellungenPayload.Feld(e.pfad(), e.typ(), e.wert(),
          g == null ? 0 : g.min(), g == null ? 0 : g.max(), g == null ? 0 : g.schritt()));
    }
    return new EinstellungenPayload.ReiterDaten(r.id(), r.darfAendern(spieler),
        r.infoZeilen(spieler), felder, r.aktionen());
  }

  public record Ergebnis(JsonObject werte, Map<String, String> fehler) {

    public boolean gueltig() {
      return fehler.isEmpty();
    }
  }

  /**
   * Changes are applied in the map's order to a deep copy, so the caller's object stays untouched.
   * A failed change is recorded and skipped while the rest still apply. Bounds are checked only
   * after a successful set. For example, wertmarken_pro_emerald set to "70" parses, but 70 > 64
   * records "1–64". A non-integer value in a bounded field gets the same range message.
   */
  public static Ergebnis pruefen(Reiter reiter, JsonObject werte, Map<String, String> aenderungen) {
    JsonObject neu = werte.deepCopy();
    Map<String, String> fehler = new LinkedHashMap<>();
    for (Map.Entry<String, String> a : aenderungen.entrySet()) {
      Optional<String> f = JsonEinstellungen.setzen(neu, a.getKey(), a.getValue());
      if (f.isPresent()) {
        fehler.put(a.getKey(), f.get());
        continue;
      }
      Reiter.Grenze g = reiter.grenzen().get(a.getKey());
      if (g != null) {
        Optional<Integer> zahl = JsonEinstellungen.ganzzahl(neu, a.getKey());
        if (zahl.isEmpty() || zahl.get() < g.min() || zahl.get() > g.max()) {
          fehler.put(a.getKey(), g.min() + "–" + g.max());
        }
      }
    }
    return new Ergebnis(neu, fehler);
  }

  private static void empfangen(EinstellungAendernPayload p, ServerPlayer spieler) {
    Reiter r = REITER.get(p.reiter());
    String nur = NUR_REITER.get(spieler.getUUID());
    // A missing tab, a tab other than the one the player was opened on, and a tab hidden from the
    // player all get the same "unknown" reply.
    if (r == null || (nur != null && !nur.equals(r.id())) || (nur == null && !r.sichtbar(spieler))) {
      spieler.sendSystemMessage(Component.translatable(UNBEKANNT).withStyle(ChatFormatting.RED));
      return;
    }
    if (!r.darfAendern(spieler)) {
      spieler.sendSystemMessage(Component.translatable(NUR_ANSEHEN).withStyle(ChatFormatting.RED));
      return;
    }
    // A non-empty action takes precedence, and any values in the same payload are ignored.
    if (!p.aktion().isEmpty()) {
      if (r.aktionen().contains(p.aktion())) {
        r.aktion(spieler, p.aktion()).ifPresent(spieler::sendSystemMessage);
        // No resend: an action may have opened another screen, which the settings would replace.
        return;
      } else {
        // An unlisted action is not run, but it still reaches the resend below.
        spieler.sendSystemMessage(Component.translatable(UNBEKANNT).withStyle(ChatFormatting.RED));
      }
    } else if (!p.werte().isEmpty()) {
      // Changes are checked against values freshly read from the tab, not against what the client
      // last saw.
      Ergebnis ergebnis = pruefen(r, r.lesen(spieler), p.werte());
      if (!ergebnis.gueltig()) {
        // Each failing field gets its own message, with its translated name and reason.
        ergebnis.fehler().forEach((pfad, grund) -> spieler.sendSystemMessage(
            Component.translatable(FEHLER, feldName(r.id(), pfad), grund).withStyle(ChatFormatting.RED)));
      } else {
        // schreiben returns an error component on failure and an empty result on success.
        Optional<Component> fehler = r.schreiben(spieler, ergebnis.werte());
        spieler.sendSystemMessage(fehler.map(f -> f.copy().withStyle(ChatFormatting.RED)).orElseGet(
            () -> Component.translatable(GESPEICHERT).withStyle(ChatFormatting.GREEN)));
      }
    }
    // The resend keeps the same single-tab restriction and also follows errors, so the client
    // again shows the stored values.
    senden(spieler, r.id(), nur);
  }

  public static Component feldName(String reiter, String pfad) {
    // The key is einstellungen.schuetzenfest.<reiter>.<pfad>. The raw path is shown when no
    // translation exists.
    return Component.translatableWithFallback("einstellungen.schuetzenfest." + reiter + "." + pfad, pfad);
  }

  public static boolean istOperator(ServerPlayer spieler) {
    return spieler.createCommandSourceStack().permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
  }

  public static MinecraftServer server(ServerPlayer spieler) {
    return spieler.level().getServer();
  }

  /**
   * This may run only once, because a second call re-registers the built-in tabs and
   * reiterAnmelden throws on duplicate IDs.
   */
  public static void register() {
    PayloadTypeRegistry.clientboundPlay().register(EinstellungenPayload.TYPE, EinstellungenPayload.CODEC);
    PayloadTypeRegistry.serverboundPlay().register(EinstellungAendernPayload.TYPE, EinstellungAendernPayload.CODEC);
    ServerPlayNetworking.registerGlobalReceiver(EinstellungAendernPayload.TYPE,
        (payload, context) -> empfangen(payload, context.player()));
    eingebauteReiter();
    KonsoleBefehl.register();
    // /schuetzenfest einstellungen sets no permission requirement, and getPlayerOrException makes
    // it fail for sources that are not players.
    CommandRegistrationCallback.EVENT.register(
        (dispatcher, registryAccess, environment) -> dispatcher.register(
            Commands.literal("schuetzenfest").then(
                Commands.literal("einstellungen").executes(ctx -> {
                  oeffnen(ctx.getSource().getPlayerOrException());
                  return 1;
                }))));
  }

  private static Path vereinsfarbenDatei() {
    return VereinsfarbenServer.konfigOrdner().resolve("vereinsfarben.json");
  }

  // Eine fehlende Datei gilt als gültig
  static boolean vereinsfarbenGueltig(Path datei) {
    if (Files.notExists(datei)) {
      return true;
    }
    try (Reader in = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
      // The file counts as valid only if the codec reports no error. Unreadable files and
      // malformed JSON, which makes the parser throw, count as invalid.
      return Vereinsfarben.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(in)).error().isEmpty();
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }

  /**
   * Registers the four built-in file-backed tabs. Each reload lambda returns whether the reload
   * took effect.
   */
  private static void eingebauteReiter() {
    // Every VogelTeil gets a bound of 1–100 under the path "teile.<id>".
    Map<String, Reiter.Grenze> vogel = new HashMap<>();
    for (VogelTeil teil : VogelTeil.values()) {
      vogel.put("teile." + teil.id(), new Reiter.Grenze(1, 100, 1));
    }
    reiterAnmelden(new DateiReiter("vogel", VogelKonfig::datei,
        server -> VogelKonfig.laden(), vogel));
    reiterAnmelden(new DateiReiter("wertmarken", WertmarkenConfig::datei,
          server -> WertmarkenConfig.neuLaden(), Map.of("wertmarken_pro_emerald", new Reiter.Grenze(1, 64,
                1))));
        // The club colours are applied to the server only when the file passes the codec check.
        // Otherwise the lambda returns false and the current colours remain.
        reiterAnmelden(new DateiReiter("vereinsfarben", EinstellungenServer::vereinsfarbenDatei,
                server -> { boolean gueltig = vereinsfarbenGueltig(vereinsfarbenDatei()); if (gueltig) {
                    VereinsfarbenServer.setzen(server, VereinsfarbenKonfig.laden(VereinsfarbenServer.konfigOrdner())); } return gueltig; }, Map.of()));
 // Both wertmarken_je keys allow 0, npc_ausnuechtern_minuten allows 1–60, and each Gericht's
 // config key allows 1–64.
 Map<String, Reiter.Grenze> festplatz = new HashMap<>(); festplatz.put("wertmarken_je_glas", new Reiter.Grenze( 0,
                64, 1));
                festplatz.put("npc_ausnuechtern_minuten", new Reiter.Grenze(1, 60, 1)); festplatz.put("wertmarken_je_schachtel", new Reiter.Grenze(0, 64,
                1));
                for (Gericht g : Gericht.values()) { festplatz.put(g.configSchluessel(), new Reiter.Grenze(1, 64, 1)); }
                // The festplatz reload always reports success.
                reiterAnmelden(new DateiReiter("festplatz", FestplatzConfig::datei, server -> { FestplatzConfig.neuLaden();return true; }, festplatz)); }
}
