/*
 * Holds what a king's chain carries: term number, the king's UUID, his name and the predecessors'
 * names. It offers two codecs over the same four fields, one with named fields for stored data and
 * one positional for the network, and builds instances from a history entry.
 */
package io.github.galvoto.schuetzenfest.koenig;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Daten einer Königskette: Amtszeit, König, dessen Name und die Namen der Vorgänger.
 */
public record KoenigsketteDaten(
        int amtszeit,
        UUID koenig,
        String name,
        List<String> vorgaenger) {

    /**
     * A missing "vorgaenger" field decodes as an empty list, so stored data without predecessors
     * still reads.
     */
    public static final Codec<KoenigsketteDaten> CODEC = RecordCodecBuilder.create(instanz -> instanz.group(
            Codec.INT.fieldOf("amtszeit").forGetter(KoenigsketteDaten::amtszeit),
            UUIDUtil.CODEC.fieldOf("koenig").forGetter(KoenigsketteDaten::koenig),
            Codec.STRING.fieldOf("name").forGetter(KoenigsketteDaten::name),
            Codec.STRING.listOf().optionalFieldOf("vorgaenger", List.of())
                    .forGetter(KoenigsketteDaten::vorgaenger)
    ).apply(instanz, KoenigsketteDaten::new));

    /**
     * Fields go out and come back in constructor order. The term number is sent as a var-int.
     */
    public static final StreamCodec<ByteBuf, KoenigsketteDaten> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, KoenigsketteDaten::amtszeit,
                    UUIDUtil.STREAM_CODEC, KoenigsketteDaten::koenig,
                    ByteBufCodecs.STRING_UTF8, KoenigsketteDaten::name,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), KoenigsketteDaten::vorgaenger,
                    KoenigsketteDaten::new);

    public KoenigsketteDaten {
        // List.copyOf makes the list unmodifiable and throws on a null list or null names.
        vorgaenger = List.copyOf(vorgaenger);
    }

    /** Baut die Kettendaten aus einem Eintrag der Königshistorie. */
    public static KoenigsketteDaten aus(Koenigshistorie.Eintrag eintrag, List<String> vorgaenger) {
        return new KoenigsketteDaten(eintrag.amtszeit(), eintrag.koenig(), eintrag.name(), vorgaenger);
    }
}
