package io.github.galvoto.schuetzenfest.anzeige;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.FestPhase;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Das, was der Festführer für eine Phase anzeigen will. */
public record FestfuehrerAnzeige(
    Lage lage,
    FestPhase phase,
    Optional<FestPhase> naechste,
    boolean praesident,
    Optional<Ziel> ziel,
    // Farbe der Anzeige
    int farbe,
    // Ziel ist der eigene Platz: engerer Radius und eigener Hinweis
    boolean eigenerPlatz,
    // Zählung für den Präsidenten: angemeldet und stehend
    Optional<Zaehlung> zaehlung,
    // Schmuckhinweis (Lage {@code SCHMUECKEN}): erledigt, gesamt und ob mit Schmuck
    Optional<Schmuck> schmuck
) {
  /** Netzformat der Anzeige. */
  public static final StreamCodec<FriendlyByteBuf, FestfuehrerAnzeige> STREAM_CODEC =
      StreamCodec.of(
          (FriendlyByteBuf b, FestfuehrerAnzeige a) -> {
            // The reader below must consume fields in exactly this order. writeEnum sends the
            // ordinal, so reordering the Lage or FestPhase constants changes what the other side
            // reads.
            b.writeEnum(a.lage);
            b.writeEnum(a.phase);
            b.writeOptional(a.naechste, (bb, p) -> bb.writeEnum(p));
            b.writeBoolean(a.praesident);
            b.writeOptional(a.ziel, (bb, zi) -> {
              bb.writeDouble(zi.x());
              bb.writeDouble(zi.z());
            });
            // The colour goes out as a fixed four-byte int, while the counts below use VarInt.
            b.writeInt(a.farbe);
            b.writeBoolean(a.eigenerPlatz);
            b.writeOptional(a.zaehlung, (bb, zz) -> {
              bb.writeVarInt(zz.angemeldet());
              bb.writeVarInt(zz.stehen());
            });
            b.writeOptional(a.schmuck, (bb, sm) -> {
              bb.writeVarInt(sm.erledigt());
              bb.writeVarInt(sm.gesamt());
              bb.writeBoolean(sm.mitSchmuck());
            });
          },
          b -> new FestfuehrerAnzeige(
              b.readEnum(Lage.class), b.readEnum(FestPhase.class),
              b.readOptional(bb -> bb.readEnum(FestPhase.class)), b.readBoolean(),
              b.readOptional(bb -> new Ziel(bb.readDouble(), bb.readDouble())), b.readInt(),
              b.readBoolean(),
              b.readOptional(bb -> new Zaehlung(bb.readVarInt(), bb.readVarInt())),
              b.readOptional(bb -> new Schmuck(bb.readVarInt(), bb.readVarInt(), bb.readBoolean()))));

  /** Überladung ohne den Schmuckhinweis. */
  public FestfuehrerAnzeige(Lage lage, FestPhase phase, Optional<FestPhase> naechste,
      boolean praesident, Optional<Ziel> ziel, int farbe, boolean eigenerPlatz,
      Optional<Zaehlung> zaehlung) {
    // Without Schmuck data the SCHMUECKEN title shows 0/0 and the hint falls back to "kiste".
    this(lage, phase, naechste, praesident, ziel, farbe, eigenerPlatz, zaehlung, Optional.empty());
  }

  /** Überladung ohne Eigenplatz, Zählung und Schmuckhinweis. */
  public FestfuehrerAnzeige(Lage lage, FestPhase phase, Optional<FestPhase> naechste,
      boolean praesident, Optional<Ziel> ziel, int farbe) {
    // eigenerPlatz is false here, so the wide ANGEKOMMEN radius applies.
    this(lage, phase, naechste, praesident, ziel, farbe, false, Optional.empty());
  }

  /** Anzeige-Modus: was der Spieler von der Festführer-Zeile zu sehen bekommt. */
  public enum Lage {
    LAEUFT,
    // Wartet auf den Start der nächsten Phase
    WARTET,
    // Fest pausiert
    PAUSIERT,
    // Schmücken: Titel mit Fortschritt (erledigt/gesamt)
    SCHMUECKEN
  }

  /** Überschrift der Anzeige je nach Lage. */
  public Component titel() {
    return switch (lage) {
      case LAEUFT -> Component.translatable(Festfuehrer.titel(phase));
      case WARTET -> Component.translatable(Festfuehrer.P + (praesident ? "bereit" : "wartet"));
      case PAUSIERT -> Component.translatable(Festfuehrer.P + "pausiert");
      // A missing Schmuck shows as 0 of 0 rather than failing.
      case SCHMUECKEN -> Component.translatable(Festfuehrer.P + "schmuecken",
          schmuck.map(Schmuck::erledigt).orElse(0), schmuck.map(Schmuck::gesamt).orElse(0));
    };
  }

  /** Hinweiszeile je nach Lage; für den Präsidenten mit Zählung, wenn vorhanden. */
  public Component hinweis() {
    // SCHMUECKEN, PAUSIERT and WARTET each return early. Only LAEUFT reaches the own-place text
    // and the count.
    if (lage == Lage.SCHMUECKEN) {
      return Component.translatable(Festfuehrer.P + "schmuecken.hinweis."
          + (schmuck.map(Schmuck::mitSchmuck).orElse(false) ? "stelle" : "kiste"));
    }
    if (lage == Lage.PAUSIERT) {
      return Component.translatable(Festfuehrer.P + "pausiert.hinweis");
    }
    if (lage == Lage.WARTET) {
      // If there is no next phase, the hint names the end of the festival instead.
      Component als = naechste.map(p -> Component.translatable(p.sprachSchluessel()))
          .orElse(Component.translatable(Festfuehrer.P + "festende"));
      return Component.translatable(Festfuehrer.P
          + (praesident ? "bereit.hinweis" : "wartet.hinweis"), als);
    }
    Component basis = eigenerPlatz
        ? Component.translatable(Festfuehrer.P + "eigener_platz." + phase.id())
        : Component.translatable(Festfuehrer.hinweis(phase));
    // For the president the count replaces the base hint entirely, including the own-place text.
    if (praesident && zaehlung.isPresent()) {
      Zaehlung zz = zaehlung.get();
      // Once the march stands, only the registered number is shown.
      return zz.zugSteht()
          ? Component.translatable(Festfuehrer.P + "zug_steht", zz.angemeldet())
          : Component.translatable(Festfuehrer.P + "zaehlung", zz.angemeldet(), zz.stehen());
    }
    return basis;
  }

  /**
   * Gives 1.5 blocks for the player's own place and 8 otherwise.
   */
  public double radius() {
    return eigenerPlatz ? Festfuehrer.PLATZ_RADIUS : Festfuehrer.ANGEKOMMEN;
  }

  /**
   * Einzeiler: Titel und dahinter Pfeil + Entfernung zum Ziel, falls eines da ist.
   *
   * @param vonX X-Position des Spielers
   * @param vonZ Z-Position des Spielers
   * @param gier Blickrichtung des Spielers
   */
  public Component zeile(double vonX, double vonZ, float gier) {
    // copy() yields a MutableComponent that the arrow can be appended to.
    MutableComponent z = titel().copy();
    // Without a Ziel the line is just the title.
    ziel.ifPresent(zi -> z.append(" ").append(pfeilUndEntfernung(
        zi.x() - vonX, zi.z() - vonZ, gier, radius())));
    return z;
  }

  /**
   * Pfeil und Distanz — innerhalb von {@link Festfuehrer#ANGEKOMMEN} meldet sich der Pfeil als "da".
   */
  public static Component pfeilUndEntfernung(double dx, double dz, float gier) {
    return pfeilUndEntfernung(dx, dz, gier, Festfuehrer.ANGEKOMMEN);
  }

  /** Pfeil und Distanz — innerhalb von {@code radius} meldet sich der Pfeil als "da". */
  public static Component pfeilUndEntfernung(double dx, double dz, float gier, double radius) {
    // The bound is inclusive: a distance exactly equal to radius counts as arrived and shows green
    // "da".
    if (Festfuehrer.entfernung(dx, dz) <= radius) {
      return Component.translatable(Festfuehrer.P + "da").withStyle(ChatFormatting.GREEN);
    }
    // Distance is rounded to whole blocks. dx=3, dz=4 gives "5 m" and 12.5 gives "13 m".
    return Component.literal(Festfuehrer.PFEILE[Festfuehrer.richtung(dx, dz, gier)] + " "
        + Math.round(Festfuehrer.entfernung(dx, dz)) + " m");
  }

  /** Zählung für den Präsidenten: angemeldet und stehend. */
  public record Zaehlung(int angemeldet, int stehen) {
    public boolean zugSteht() {
      // Needs at least one registered member, so 0 of 0 never counts as standing. More standing
      // than registered still counts.
      return angemeldet > 0 && stehen >= angemeldet;
    }
  }

  /** Belegung für die Schmücker-Anzeige ({@link FestfuehrerAnzeige.Lage#SCHMUECKEN}). */
  public record Schmuck(int erledigt, int gesamt, boolean mitSchmuck) {}

  // Server-zu-Client-Paket des Festführers: Anzeige oder "keine Anzeige".
  public record Payload(Optional<FestfuehrerAnzeige> anzeige) implements CustomPacketPayload {

    public static final Type<FestfuehrerAnzeige.Payload> TYPE =
        new Type<>(Schuetzenfest.id("festfuehrer"));

    /**
     * Wrapped in an optional so that an empty payload means no Festführer display.
     */
    public static final StreamCodec<FriendlyByteBuf, FestfuehrerAnzeige.Payload> CODEC =
        ByteBufCodecs.optional(FestfuehrerAnzeige.STREAM_CODEC)
            .map(FestfuehrerAnzeige.Payload::new, FestfuehrerAnzeige.Payload::anzeige);

    @Override
    public Type<? extends CustomPacketPayload> type() {
      return TYPE;
    }
  }

  /** Grober Zielpunkt in der Welt. */
  public record Ziel(double x, double z) {}
}
