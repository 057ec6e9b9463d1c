package io.github.galvoto.schuetzenfest.client.festabend;

import io.github.galvoto.schuetzenfest.festabend.Klangfeld;
import io.github.galvoto.schuetzenfest.festabend.LautsprecherPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Spielt auf dem Client, was die Lautsprecher-Anlagen senden. Pro Band und Anlage läuft je Gang eine Stimme
 * ({@link LautsprecherKlang}); die Boxen jeder Anlage meldet der Server.
 */
public final class LautsprecherMusikClient {
  /** Obergrenze für gleichzeitig laufende Stimmen. */
  private static final int BUDGET = 16;

  /** Die Boxen einer Anlage, getrennt nach Hochton und Bass. */
  private record Anlage(List<BlockPos> hoch, List<BlockPos> bass) {}

  private static final Map<String, Anlage> ANLAGEN = new HashMap<>();
  private static final List<LautsprecherKlang> AKTIV = new ArrayList<>();
  /** Zwischenspeicher: je Anlage, Band und Quellzahl ein Ergebnis pro Gang, pro Tick neu gerechnet. */
  private static final Map<String, Klangfeld.Ergebnis[]> FELD = new HashMap<>();

  private LautsprecherMusikClient() {
  }

  public static void register() {
    // A Start also replaces the boxes of its Anlage (see starten).
    ClientPlayNetworking.registerGlobalReceiver(LautsprecherPayloads.Start.TYPE, (nachricht, kontext) -> starten(nachricht));
    ClientPlayNetworking.registerGlobalReceiver(LautsprecherPayloads.Anlage.TYPE, (nachricht, kontext) ->
        ANLAGEN.put(nachricht.anlage(), new Anlage(nachricht.hoch(), nachricht.bass())));
    // Das Feld gilt nur für einen Tick.
    ClientTickEvents.START_CLIENT_TICK.register(mc -> FELD.clear());
    // Beendete Stimmen wegräumen: gestoppt oder nach zehn Sekunden noch nicht beim Soundmanager aktiv.
    ClientTickEvents.END_CLIENT_TICK.register(mc -> AKTIV.removeIf(k ->
        k.isStopped() || (!mc.getSoundManager().isActive(k) && System.currentTimeMillis() - k.erstellt > 10_000L)));
    // Beim Verlassen der Welt bleibt von den alten Anlagen nichts übrig.
    ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
      // Emptying AKTIV lets the voice budget start from zero in the next world.
      ANLAGEN.clear();
      AKTIV.clear();
      FELD.clear();
    });
  }

  /** Die Boxen eines Bands einer Anlage, wie der Server sie zuletzt gemeldet hat; leer, wenn die Anlage unbekannt ist. */
  static List<BlockPos> boxen(final String anlage, final Klangfeld.Band band) {
    final Anlage a = ANLAGEN.get(anlage);
    // An unknown Anlage yields no boxes, so feld is computed over an empty list.
    if (a == null) return List.of();
    return band == Klangfeld.Band.BASS ? a.bass() : a.hoch();
  }

  /** Ort und Pegel je Gang für ein Band einer Anlage, vom Ohr des Spielers aus. */
  static Klangfeld.Ergebnis[] feld(final String anlage, final Klangfeld.Band band, final int anzahl) {
    // The key includes anzahl because two starts can split the same band into different numbers of
    // Gänge. All voices of one start share a single computation per tick.
    return FELD.computeIfAbsent(anlage + "|" + band + "|" + anzahl, k -> {
      // level and player are dereferenced without a check. rechnen checks both before it calls
      // feld.
      final Minecraft mc = Minecraft.getInstance();
      final List<Vec3> boxen = new ArrayList<>();
      for (final BlockPos b : boxen(anlage, band)) {
        // Nur geladene Boxen, deren Block noch zu diesem Band gehört.
        if (mc.level.isLoaded(b) && Klangfeld.band(mc.level.getBlockState(b).getBlock()) == band) {
          boxen.add(Klangfeld.mitte(b));
        }
      }
      return Klangfeld.richtungen(boxen, mc.player.getEyePosition(), Klangfeld.reichweite(band), anzahl);
    });
  }

  private static void starten(final LautsprecherPayloads.Start nachricht) {
    final Minecraft mc = Minecraft.getInstance();
    ANLAGEN.put(nachricht.anlage(), new Anlage(nachricht.hoch(), nachricht.bass()));
    // Was dieses Band derselben Anlage bisher spielte, wird gestoppt.
    for (final LautsprecherKlang k : AKTIV) {
      if (k.anlage.equals(nachricht.anlage()) && k.band == nachricht.frequenz()) {
        mc.getSoundManager().stop(k);
      }
    }
    // Removing comes after stopping, because stopping needs the voice references.
    AKTIV.removeIf(k -> k.anlage.equals(nachricht.anlage()) && k.band == nachricht.frequenz());
    // The boxes of this Anlage may have just changed, so results cached this tick would use the
    // old boxes.
    FELD.clear();
    // Höchstens acht Gänge und nicht mehr, als das Budget frei hat – aber immer mindestens einer.
    final int frei = BUDGET - AKTIV.size();
    // Example: with 14 voices active and 5 sources, 2 voices start. With 16 or more active, or
    // with 0 sources, 1 voice still starts, so each start can push past BUDGET by one.
    final int anzahl = Math.max(1, Math.min(Math.min(8, nachricht.quellen()), frei));
    for (int quelle = 0; quelle < anzahl; quelle++) {
      // Every voice gets the same anzahl, so all of them share one FELD key.
      final LautsprecherKlang klang = new LautsprecherKlang(nachricht.sound(), nachricht.anlage(), nachricht.frequenz(),
          quelle, anzahl, nachricht.abMillis());
      AKTIV.add(klang);
      mc.getSoundManager().play(klang);
    }
  }
}
