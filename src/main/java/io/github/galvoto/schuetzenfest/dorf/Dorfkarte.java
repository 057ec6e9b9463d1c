package io.github.galvoto.schuetzenfest.dorf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Deflater;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Eine flache Karte des Bereichs rund um das Dorfzentrum. Der Server rastert sie, sobald ein
 * Spieler sie braucht, verteilt den Aufwand ueber mehrere Ticks und schickt das fertige Bild
 * komprimiert an die wartenden Spieler.
 */
public final class Dorfkarte {
  /** Kantenlaenge der Karte in Bloecken. */
  public static final int MIN = 224, MAX = 400;

  /** Gerasterte Bloecke je Tick – deckelt den Serveraufwand je Tick. */
  static final int SPALTEN_JE_TICK = 6000;

  /** So lange ein Bild wiederverwendet wird, bis es neu gerechnet wird (eine Stunde). */
  static final long ALTER_TICKS = 72_000L;

  /** Ein fertig gerastertes, komprimiertes Kartenbild. */
  public record Bild(int fassung, int groesse, byte[] gepackt, long tick) {}

  /** Ein Rastervorgang, der sich ueber mehrere Ticks erstreckt. */
  private static final class Aufbau {
    final BlockPos zentrum;
    final int groesse;
    final byte[] farben;
    int spalte;

    Aufbau(BlockPos zentrum, int groesse) {
      this.zentrum = zentrum;
      this.groesse = groesse;
      this.farben = new byte[groesse * groesse];
    }
  }

  private static final Map<BlockPos, Bild> BILDER = new HashMap<>();
  private static final Map<BlockPos, Aufbau> AUFBAU = new HashMap<>();
  private static final Map<BlockPos, Set<UUID>> WARTEND = new HashMap<>();
  /** Welche Fassung jeder Spieler fuer welches Dorf schon hat. */
  private static final Map<UUID, Map<BlockPos, Integer>> GESCHICKT = new HashMap<>();

  private static int naechsteFassung = neueFassungsfolge();

  private Dorfkarte() {}

  /** Kantenlaenge der Karte: gross genug, dass die Tribuene mit Rand hineinpasst. */
  public static int groesse(Dorf dorf) {
    // halb is half the edge length. Its 120 gives the smallest edge of 240 unless the tribune
    // needs more.
    int halb = 120;
    BlockPos z = dorf.zentrum();
    halb =
        Math.max(
            halb,
            dorf
                .festwiese()
                .flatMap(Festwiese::paradeplatz)
                .map(
                    p -> {
                      BlockPos t = p.tribuene();
                      // This is the larger of the x and z offsets plus a 32-block margin. Example:
                      // a tribune 150 blocks east gives halb 182 and an edge of 364.
                      return Math.max(Math.abs(t.getX() - z.getX()), Math.abs(t.getZ() - z.getZ()))
                          + 32;
                    })
                .orElse(0));
    // Widening to long keeps the doubling from overflowing before the clamp to 224..400.
    return Math.clamp(2 * (long) halb, MIN, MAX);
  }

  public static int fassung(BlockPos zentrum) {
    Bild b = BILDER.get(zentrum);
    // 0 means no image. Real versions always start at 1 or higher.
    return b == null ? 0 : b.fassung();
  }

  /**
   * Schickt dem Spieler das Bild – oder startet das Rastern und merkt sich, wem es zusteht. Ein
   * altes Bild wird neu gerastert, wenn sich die Groesse geaendert hat oder es zu alt ist.
   */
  public static void anfordern(ServerPlayer spieler, Dorf dorf, boolean neu) {
    MinecraftServer server = spieler.level().getServer();
    BlockPos z = dorf.zentrum();
    Bild b = BILDER.get(z);
    int groesse = groesse(dorf);
    boolean alt =
        b == null
            || neu
            || b.groesse() != groesse
            || server.getTickCount() - b.tick() > ALTER_TICKS;
    // Only one build per centre runs at a time, and a further request joins the running one.
    if (alt && !AUFBAU.containsKey(z)) {
      AUFBAU.put(z, new Aufbau(z, groesse));
    }
    // Ein vorhandenes Bild geht vorab raus, ausser es wird ausdruecklich neu verlangt.
    if (b != null && !neu) {
      senden(spieler, z, b);
    }
    // Der Spieler bekommt das neue Bild, sobald es fertig ist.
    if (alt) {
      // A player who was just sent the old image also waits, and gets the new one because its
      // version differs.
      WARTEND.computeIfAbsent(z, k -> new HashSet<>()).add(spieler.getUUID());
    }
  }

  private static void senden(ServerPlayer spieler, BlockPos zentrum, Bild b) {
    Map<BlockPos, Integer> hat = GESCHICKT.computeIfAbsent(spieler.getUUID(), k -> new HashMap<>());
    // The default 0 never equals a real version, so a player's first image always goes out.
    if (hat.getOrDefault(zentrum, 0) == b.fassung()) {
      return;
    }
    hat.put(zentrum, b.fassung());
    ServerPlayNetworking.send(
        spieler, new UmzugsplanMenue.Kartenbild(zentrum, b.fassung(), b.groesse(), b.gepackt()));
  }

  private static void tick(MinecraftServer server) {
    if (AUFBAU.isEmpty()) {
      return;
    }
    ServerLevel level = server.overworld();
    // All builds share this budget. Jobs later in the map order may get nothing until earlier ones
    // finish.
    int budget = SPALTEN_JE_TICK;
    Iterator<Aufbau> it = AUFBAU.values().iterator();
    List<Aufbau> fertig = new ArrayList<>();
    while (it.hasNext() && budget > 0) {
      Aufbau a = it.next();
      // Mindestens eine Spalte je Auftrag, auch wenn das Budget dafuer nicht reicht.
      int bis = Math.min(a.groesse, a.spalte + Math.max(1, budget / a.groesse));
      while (a.spalte < bis) {
        spalte(level, a, a.spalte);
        // After a forced single column the budget can drop below zero, which ends the outer loop.
        budget -= a.groesse;
        a.spalte++;
      }
      if (a.spalte >= a.groesse) {
        fertig.add(a);
        // Removing through the iterator avoids a ConcurrentModificationException while walking
        // AUFBAU.
        it.remove();
      }
    }
    for (Aufbau a : fertig) {
      Bild b = new Bild(naechsteFassung++, a.groesse, packen(a.farben), server.getTickCount());
      BILDER.put(a.zentrum, b);
      // Players who logged off meanwhile are skipped, and the waiting set is dropped either way.
      for (UUID u : WARTEND.getOrDefault(a.zentrum, Set.of())) {
        ServerPlayer sp = server.getPlayerList().getPlayer(u);
        if (sp != null) {
          senden(sp, a.zentrum, b);
        }
      }
      WARTEND.remove(a.zentrum);
    }
  }

  /** Rastert eine Spalte der Karte; die Helligkeit folgt dem Hoehenunterschied zum Vorgaenger. */
  private static void spalte(ServerLevel level, Aufbau a, int dx) {
    int n = a.groesse;
    // The map is centred, so column 0 lies n/2 blocks west of the centre.
    int x = a.zentrum.getX() - n / 2 + dx;
    int z0 = a.zentrum.getZ() - n / 2;
    int vorher = Integer.MIN_VALUE; // keine Vorhoehe bekannt
    for (int dz = -1; dz < n; dz++) { // eine Zeile Vorlauf, damit z=0 schon eine Stufe hat
      int z = z0 + dz;
      // Shifting by 4 floors negative coordinates too, giving the chunk index. Pixels in unloaded
      // chunks stay 0, the same byte as MapColor.NONE, and the next loaded block gets normal
      // brightness.
      if (!level.hasChunk(x >> 4, z >> 4)) {
        vorher = Integer.MIN_VALUE;
        continue;
      }
      // The surface height is the first free block, so minus one is the topmost block.
      int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
      if (dz >= 0) {
        BlockPos p = new BlockPos(x, y, z);
        MapColor farbe = level.getBlockState(p).getMapColor(level, p);
        MapColor.Brightness hell =
            vorher == Integer.MIN_VALUE || y == vorher
                ? MapColor.Brightness.NORMAL
                : y > vorher ? MapColor.Brightness.HIGH : MapColor.Brightness.LOW;
        // Rows run along z, so the index is dz * n + dx.
        a.farben[dz * n + dx] = farbe == MapColor.NONE ? (byte) 0 : farbe.getPackedId(hell);
      }
      vorher = y;
    }
  }

  /** Komprimiert die Rohdaten mit der schnellsten Deflate-Stufe. */
  static byte[] packen(byte[] roh) {
    Deflater d = new Deflater(Deflater.BEST_SPEED);
    d.setInput(roh);
    d.finish();
    // The initial capacity guesses a quarter of the raw size, and the stream grows if more is
    // needed.
    ByteArrayOutputStream out = new ByteArrayOutputStream(roh.length / 4 + 64);
    byte[] puffer = new byte[8192];
    while (!d.finished()) {
      out.write(puffer, 0, d.deflate(puffer));
    }
    // end frees the native zlib memory at once instead of waiting for garbage collection.
    d.end();
    return out.toByteArray();
  }

  /** Startwert der Fassungen, aus der Uhr abgeleitet statt fest bei 1. */
  private static int neueFassungsfolge() {
    // This yields 1 to 2^30, so never 0 and far from int overflow. A new start per server run
    // makes numbers from an earlier run unlikely to repeat.
    return 1 + (int) (System.nanoTime() >>> 8 & 0x3FFFFFFFL);
  }

  static void register() {
    ServerLifecycleEvents.SERVER_STOPPED.register(
        server -> {
          BILDER.clear();
          AUFBAU.clear();
          WARTEND.clear();
          GESCHICKT.clear();
          naechsteFassung = neueFassungsfolge();
        });
    ServerTickEvents.END_SERVER_TICK.register(Dorfkarte::tick);
    ServerPlayConnectionEvents.DISCONNECT.register(
        (handler, server) -> GESCHICKT.remove(handler.player.getUUID()));
    // Ausgeloggte Spieler bleiben sonst in den Wartelisten.
    ServerTickEvents.END_SERVER_TICK.register(
        server -> {
          // This runs every 1200 ticks, one minute at 20 ticks per second.
          if (server.getTickCount() % 1200 == 0) {
            WARTEND.values().forEach(s -> s.removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null));
          }
        });
  }
}
