package io.github.galvoto.schuetzenfest.client.festabend;

import io.github.galvoto.schuetzenfest.festabend.Klangfeld;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Eine Stimme der Lautsprechermusik: trägt einen Gang eines Bands einer Anlage. Ort und Pegel kommen jeden Tick aus dem
 * {@link Klangfeld}; der Pegel wird dabei geglättet. Die Tonspur startet an der Stelle, die der Server vorgibt, plus der Zeit seit
 * dem Erstellen der Stimme ({@link VorgespulterStrom}).
 */
final class LautsprecherKlang extends AbstractTickableSoundInstance implements FabricSoundInstance {
  /** Glättung des Pegels je Tick – der Pegel gleitet, statt zu springen. */
  private static final float GLAETTUNG = 0.5f;

  final String anlage;
  final Klangfeld.Band band;
  /** Der Gang, den diese Stimme trägt. */
  private final int quelle;
  /** Wie viele Gänge der Start vergeben hat. */
  final int anzahl;
  /** Ab wann der Ton laufen soll. */
  private final long abMillis;
  /** Wann die Stimme erschien – das Vorspulen holt die Zeit bis zum Laden der Tonspur auf. */
  final long erstellt = System.currentTimeMillis();

  LautsprecherKlang(final Identifier sound, final String anlage, final Klangfeld.Band band,
                    final int quelle, final int anzahl, final long abMillis) {
    // Played under the RECORDS category, so the player's volume slider for that category also
    // scales the level taken from the field.
    super(SoundEvent.createVariableRangeEvent(sound), SoundSource.RECORDS, SoundInstance.createUnseededRandom());
    this.anlage = anlage;
    this.band = band;
    this.quelle = quelle;
    this.anzahl = anzahl;
    this.abMillis = abMillis;
    this.looping = false;
    this.delay = 0;
    // The voice starts at volume 0. rechnen(true) below replaces that at once with the field's
    // level, with no smoothing.
    this.volume = 0f;
    // Keine Distanzdämpfung des Vanilla-Motors: der Pegel kommt aus dem Klangfeld.
    this.attenuation = SoundInstance.Attenuation.NONE;
    this.relative = false;
    final Minecraft mc = Minecraft.getInstance();
    if (mc.player != null) {
      final Vec3 ohr = mc.player.getEyePosition();
      // Until rechnen runs, the voice sits at the listener's eyes. Without a player it keeps its
      // default position.
      this.x = ohr.x; this.y = ohr.y; this.z = ohr.z;
    }
    // sofort = true jumps straight to the target level, so a new voice does not fade in from 0.
    rechnen(true);
  }

  @Override
  public boolean canStartSilent() {
    // Voices can start at level 0 and stay there while their Gang has no result. Returning true
    // lets the engine start them anyway, so they keep ticking and can become audible later.
    return true;
  }

  @Override
  public CompletableFuture<AudioStream> getAudioStream(final SoundBufferLibrary bibliothek,
                                                       final Identifier pfad, final boolean schleife) {
    final CompletableFuture<AudioStream> strom = bibliothek.getStream(pfad, schleife);
    // Erst wenn die Tonspur da ist, wird vorgespult – inklusive der Zeit, die das Laden gedauert hat.
    return strom.thenApply(s -> VorgespulterStrom.vorspulen(s, abMillis + (System.currentTimeMillis() - erstellt)));
  }

  @Override
  public void tick() {
    final Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null) {
      // Stopped voices are removed from AKTIV at the end of the client tick.
      stop();
      return;
    }
    rechnen(false);
  }

  private void rechnen(final boolean sofort) {
    final Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null) return;
    final Klangfeld.Ergebnis[] feld = LautsprecherMusikClient.feld(anlage, band, anzahl);
    // The field may return fewer results than anzahl. Any Gang beyond its length is silent.
    final Klangfeld.Ergebnis e = quelle < feld.length
        ? feld[quelle]
        // Kein Ergebnis für diesen Gang: stumm am Ohr.
        : new Klangfeld.Ergebnis(mc.player.getEyePosition(), 0f);
    this.x = e.ort().x; this.y = e.ort().y; this.z = e.ort().z;
    // Each tick closes half the remaining gap. Example: 0.2 towards 1.0 gives 0.6, then 0.8, then
    // 0.9.
    this.volume = sofort ? e.pegel() : this.volume + (e.pegel() - this.volume) * GLAETTUNG;
  }
}
