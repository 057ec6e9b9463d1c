/*
 * Defines the two server-to-client packets for speaker systems and how they are written to the
 * wire. Anlage carries a system name with its treble and bass box positions. Start also names a
 * sound, a band code, a source count and a start time in milliseconds. Both records encode their
 * position lists through the shared POSITIONEN codec. register() must run before either packet is
 * sent.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Pakete vom Server an den Client fuer die Lautsprecheranlagen.
 */
public final class LautsprecherPayloads {
    private LautsprecherPayloads() {}

    /** Die Boxen einer Anlage, nach Hoehen und Bass getrennt. */
    public record Anlage(String anlage, List<BlockPos> hoch, List<BlockPos> bass)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Anlage> TYPE =
                new CustomPacketPayload.Type<>(Schuetzenfest.id("lautsprecher_anlage"));
        /**
         * Fields are written and read in this order: name, treble list, bass list. The same codec
         * decodes them, so reordering changes the wire format.
         */
        public static final StreamCodec<FriendlyByteBuf, Anlage> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Anlage::anlage, POSITIONEN, Anlage::hoch, POSITIONEN, Anlage::bass, Anlage::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Startet einen Klang auf einer Anlage, ab dem Zeitpunkt abMillis. */
    public record Start(String anlage, Identifier sound, int band, int quellen, long abMillis,
                        List<BlockPos> hoch, List<BlockPos> bass) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Start> TYPE =
                new CustomPacketPayload.Type<>(Schuetzenfest.id("lautsprecher_start"));
        /**
         * Wire order: name, sound id, band and source count as var-ints, start time as var-long,
         * then the treble and bass position lists.
         */
        public static final StreamCodec<FriendlyByteBuf, Start> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Start::anlage,
                Identifier.STREAM_CODEC, Start::sound,
                ByteBufCodecs.VAR_INT, Start::band,
                ByteBufCodecs.VAR_INT, Start::quellen,
                ByteBufCodecs.VAR_LONG, Start::abMillis,
                POSITIONEN, Start::hoch,
                POSITIONEN, Start::bass, Start::new);

        /** band 1 ist Bass, alles andere Hoehen. */
        public Klangfeld.Band frequenz() {
            // Any value other than 1 maps to treble, including 0 and negative numbers; for
            // example, band 2 yields HOCH.
            return band == 1 ? Klangfeld.Band.BASS : Klangfeld.Band.HOCH;
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Liste von Blockpositionen, hoechstens 512. */
    private static final StreamCodec<FriendlyByteBuf, List<BlockPos>> POSITIONEN =
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(512)).cast();

    static void register() {
        // Both types are registered only for the clientbound play phase; each must be registered
        // here before it can be sent.
        PayloadTypeRegistry.clientboundPlay().register(Start.TYPE, Start.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Anlage.TYPE, Anlage.CODEC);
    }
}
