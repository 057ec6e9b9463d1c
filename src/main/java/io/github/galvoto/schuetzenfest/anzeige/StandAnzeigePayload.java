/*
 * Wraps an optional stand display as a server-to-client custom payload, where an empty Optional
 * means the client shows nothing. The codec writes a presence flag and then StandAnzeige's own
 * format, and type() returns the fixed TYPE id.
 */
package io.github.galvoto.schuetzenfest.anzeige;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server-zu-Client: die aktuelle Stand-Anzeige — oder keine. */
public record StandAnzeigePayload(Optional<StandAnzeige> anzeige) implements CustomPacketPayload {

  public static final Type<StandAnzeigePayload> TYPE =
      new Type<>(Schuetzenfest.id("stand_anzeige"));

  /**
   * map converts between the payload record and its single Optional field, so encoding unwraps it
   * and decoding rewraps it.
   */
  public static final StreamCodec<FriendlyByteBuf, StandAnzeigePayload> CODEC =
      ByteBufCodecs.optional(StandAnzeige.STREAM_CODEC)
          .map(StandAnzeigePayload::new, StandAnzeigePayload::anzeige);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
