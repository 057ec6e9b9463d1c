/*
 * Holds a village's tunable settings as an immutable record and moves them in and out of two
 * forms: the serialized form through CODEC and the network form through schreiben and lesen. Both
 * loading paths build the record through the compact constructor, which clamps each numeric field
 * into the ranges below and turns a null colour option into an empty one. Codec fields that are
 * missing take STANDARD's values. kalender turns the settings into a Festkalender.
 */
package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Die einstellbaren Werte eines Dorfs: abstand und streuung der feste, ob sie automatisch laufen,
 * sowie ziel-bewohnerzahl und zuzug je tag. fehlende felder laden mit den werten aus {@link
 * #STANDARD}.
 */
public record Dorfeinstellungen(
    int festabstand, // tage zwischen zwei festen
    int streuung,
    boolean automatisch,
    int zielBewohner,
    int zuzugJeTag,
    Optional<Vereinsfarben> farben // leer: keine eigenen farben gesetzt
    ) {

  /**
   * Bounds applied by the compact constructor, for example a festabstand of 3 becomes 5 and one of
   * 40 becomes 30.
   */
  public static final int ABSTAND_MIN = 5, ABSTAND_MAX = 30;
  public static final int STREUUNG_MAX = 5;
  public static final int BEWOHNER_MIN = 0, BEWOHNER_MAX = 250;
  public static final int ZUZUG_MAX = 20;

  /** die vorgabe fuer neue doerfer und fehlende felder, ohne eigene farben. */
  public static final Dorfeinstellungen STANDARD =
      new Dorfeinstellungen(10, 2, true, 100, 5);

  /**
   * Each numeric and boolean field falls back to the matching STANDARD value when absent; STANDARD
   * is initialised above, so it is set before these defaults are read. farben has no default and
   * decodes to Optional.empty when missing.
   */
  public static final Codec<Dorfeinstellungen> CODEC =
      RecordCodecBuilder.create(
          instanz ->
              instanz
                  .group(
                      Codec.INT
                          .optionalFieldOf("festabstand", STANDARD.festabstand)
                          .forGetter(Dorfeinstellungen::festabstand),
                      Codec.INT
                          .optionalFieldOf("streuung", STANDARD.streuung)
                          .forGetter(Dorfeinstellungen::streuung),
                      Codec.BOOL
                          .optionalFieldOf("automatisch", STANDARD.automatisch)
                          .forGetter(Dorfeinstellungen::automatisch),
                      Codec.INT
                          .optionalFieldOf("ziel_bewohner", STANDARD.zielBewohner)
                          .forGetter(Dorfeinstellungen::zielBewohner),
                      Codec.INT
                          .optionalFieldOf("zuzug_je_tag", STANDARD.zuzugJeTag)
                          .forGetter(Dorfeinstellungen::zuzugJeTag),
                      Vereinsfarben.CODEC
                          .optionalFieldOf("farben")
                          .forGetter(Dorfeinstellungen::farben))
                  .apply(
                      instanz,
                      (festabstand, streuung, automatisch, ziel, zuzug, farben) ->
                          new Dorfeinstellungen(
                              festabstand, streuung, automatisch, ziel, zuzug, farben)));

  /** klemmt alles auf seinen sinnvollen bereich. */
  public Dorfeinstellungen {
    // Math.clamp keeps each value inside its range, for example a streuung of -1 becomes 0 and a
    // zuzugJeTag of 25 becomes 20.
    festabstand = Math.clamp(festabstand, ABSTAND_MIN, ABSTAND_MAX);
    streuung = Math.clamp(streuung, 0, STREUUNG_MAX);
    zielBewohner = Math.clamp(zielBewohner, BEWOHNER_MIN, BEWOHNER_MAX);
    zuzugJeTag = Math.clamp(zuzugJeTag, 0, ZUZUG_MAX);
    // Later code such as schreiben calls methods on farben, so a null here is replaced by an empty
    // Optional.
    farben = farben == null ? Optional.empty() : farben;
  }

  /**
   * Convenience form for settings without custom colours.
   */
  public Dorfeinstellungen(int abstand, int streuung, boolean automatisch, int ziel, int zuzug) {
    this(abstand, streuung, automatisch, ziel, zuzug, Optional.empty());
  }

  /** eine kopie dieser einstellungen mit den gegebenen farben. */
  public Dorfeinstellungen mitFarben(Vereinsfarben farben) {
    // Optional.of throws on a null argument, so a null colour here fails instead of producing an
    // empty option.
    return new Dorfeinstellungen(
        festabstand, streuung, automatisch, zielBewohner, zuzugJeTag, Optional.of(farben));
  }

  /** der abstand im kalender ist mindestens um einen tag laenger als die festdauer. */
  public Festkalender kalender(int dauer) {
    // Example: with festabstand 5 and dauer 7 the calendar gets max(5, 8) = 8 days between fests.
    return new Festkalender(Math.max(festabstand, dauer + 1), dauer, streuung);
  }

  public void schreiben(FriendlyByteBuf buf) {
    buf.writeVarInt(festabstand);
    buf.writeVarInt(streuung);
    buf.writeBoolean(automatisch);
    buf.writeVarInt(zielBewohner);
    buf.writeVarInt(zuzugJeTag);
    // The presence flag tells lesen whether two colour ints follow.
    buf.writeBoolean(farben.isPresent());
    farben.ifPresent(
        f -> {
          buf.writeInt(f.hauptfarbe());
          buf.writeInt(f.zweitfarbe());
        });
  }

  public static Dorfeinstellungen lesen(FriendlyByteBuf buf) {
    int festabstand = buf.readVarInt();
    int streuung = buf.readVarInt();
    boolean automatisch = buf.readBoolean();
    int ziel = buf.readVarInt();
    int zuzug = buf.readVarInt();
    // Java evaluates constructor arguments left to right, so hauptfarbe is read before zweitfarbe,
    // matching the write order.
    Optional<Vereinsfarben> farben =
        buf.readBoolean()
            ? Optional.of(new Vereinsfarben(buf.readInt(), buf.readInt()))
            : Optional.empty();
    // Values from the buffer pass through the clamping constructor too, so out-of-range numbers
    // are bounded here.
    return new Dorfeinstellungen(festabstand, streuung, automatisch, ziel, zuzug, farben);
  }
}
