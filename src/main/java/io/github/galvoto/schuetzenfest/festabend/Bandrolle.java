/*
 * Five band roles, each stored by its lowercase name through CODEC and in the language key, and
 * sent over the network by ordinal through STREAM_CODEC.
 */
package io.github.galvoto.schuetzenfest.festabend;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * Die Rollen der Festabend-Band.
 */
public enum Bandrolle implements StringRepresentable {
  SCHLAGZEUG,
  GITARRE,
  KEYBOARD,
  GESANG,
  WILLI;

  public static final Codec<Bandrolle> CODEC =
      StringRepresentable.fromEnum(Bandrolle::values);

  /**
   * The wire id is the ordinal, so reordering or inserting constants changes which role a given
   * number decodes to.
   */
  public static final StreamCodec<ByteBuf, Bandrolle> STREAM_CODEC =
      ByteBufCodecs.idMapper(i -> Bandrolle.values()[i], Bandrolle::ordinal);

  @Override
  public String getSerializedName() {
    // Locale.ROOT keeps the lowercasing independent of the default locale, so WILLI always becomes
    // willi.
    return name().toLowerCase(Locale.ROOT);
  }

  /** In den Sprachdateien: {@code entity.schuetzenfest.band.<name>}. */
  public String namensSchluessel() {
    return "entity.schuetzenfest.band." + getSerializedName();
  }
}
