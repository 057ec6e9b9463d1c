/*
 * Immutable record of one festival guest: home position and name, exit position, festival number
 * and day, and an optional bed. CODEC saves it with the bed as an optional field, and STREAM_CODEC
 * sends the same six fields in the same order over the network. Changes produce new copies through
 * mitBett, ohneBett and amNaechstenTag, and the two checks compare the stored festival and day
 * with the given ones.
 */
package io.github.galvoto.schuetzenfest.festbesuch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Ein Festgast: Heimat, Ausgang, zu welchem Fest und Festtag er gehört und
 * gegebenenfalls sein Bett.
 */
public record Gast(BlockPos heimat, String heimatName, BlockPos ausgang, int festNummer,
                   int tag, Optional<BlockPos> bett) {

    /**
     * bett uses optionalFieldOf, so saved data without a bett key decodes to an empty Optional.
     */
    public static final Codec<Gast> CODEC = RecordCodecBuilder.create(instanz -> instanz.group(
            BlockPos.CODEC.fieldOf("heimat").forGetter(Gast::heimat),
            Codec.STRING.fieldOf("heimat_name").forGetter(Gast::heimatName),
            BlockPos.CODEC.fieldOf("ausgang").forGetter(Gast::ausgang),
            Codec.INT.fieldOf("fest_nummer").forGetter(Gast::festNummer),
            Codec.INT.fieldOf("tag").forGetter(Gast::tag),
            BlockPos.CODEC.optionalFieldOf("bett").forGetter(Gast::bett)
    ).apply(instanz, Gast::new));

    public static final StreamCodec<ByteBuf, Gast> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, Gast::heimat,
            ByteBufCodecs.STRING_UTF8, Gast::heimatName,
            BlockPos.STREAM_CODEC, Gast::ausgang,
            ByteBufCodecs.VAR_INT, Gast::festNummer,
            ByteBufCodecs.VAR_INT, Gast::tag,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), Gast::bett,
            Gast::new);

    public Gast {
        // Converts positions to immutable ones, so a mutable BlockPos changed later by the caller
        // cannot alter the record. A null position throws here.
        heimat = heimat.immutable();
        ausgang = ausgang.immutable();
        bett = bett.map(BlockPos::immutable);
    }

    public Gast(BlockPos heimat, String heimatName, BlockPos ausgang,
                int festNummer, int tag) {
        this(heimat, heimatName, ausgang, festNummer, tag, Optional.empty());
    }

    public Gast mitBett(BlockPos neu) {
        return new Gast(heimat, heimatName, ausgang, festNummer, tag, Optional.of(neu));
    }

    public Gast ohneBett() {
        return new Gast(heimat, heimatName, ausgang, festNummer, tag, Optional.empty());
    }

    /**
     * Moves the guest to the given day and drops the bed, so each day starts without one.
     */
    public Gast amNaechstenTag(int festtag) {
        return new Gast(heimat, heimatName, ausgang, festNummer, festtag, Optional.empty());
    }

    /** Hatte dieser Gast am Festtag davor (desselben Festes) ein Bett? */
    public boolean uebernachtetVor(int fest, int festtag) {
        // Example: an entry for festival 3, day 1 with a bed gives true for (3, 2) and false for
        // (3, 3) or (4, 2).
        return bett.isPresent() && festNummer == fest && tag == festtag - 1;
    }

    /** Gehört dieser Eintrag zu diesem Fest und Festtag? */
    public boolean gehoertZu(int fest, int festtag) {
        return festNummer == fest && tag == festtag;
    }
}
