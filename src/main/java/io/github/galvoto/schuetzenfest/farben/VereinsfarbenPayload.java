/*
 * Carries the club colours from server to client as a custom play payload. Its codec reuses
 * Vereinsfarben.STREAM_CODEC and wraps or unwraps the record.
 */
package io.github.galvoto.schuetzenfest.farben;

/**
 * Schickt die Vereinsfarben vom Server an die Klienten.
 */
public record VereinsfarbenPayload(Vereinsfarben farben) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
    /**
     * VereinsfarbenServer.register binds this type to CODEC for clientbound play packets.
     */
    public static final Type<VereinsfarbenPayload> TYPE =
            new Type<>(io.github.galvoto.schuetzenfest.Schuetzenfest.id("vereinsfarben"));

    public static final net.minecraft.network.codec.StreamCodec<
            net.minecraft.network.RegistryFriendlyByteBuf, VereinsfarbenPayload> CODEC =
            Vereinsfarben.STREAM_CODEC.cast().map(VereinsfarbenPayload::new, VereinsfarbenPayload::farben);

    @Override
    public Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() {
        return TYPE;
    }
}
