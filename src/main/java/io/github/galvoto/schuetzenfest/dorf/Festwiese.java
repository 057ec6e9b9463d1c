/*
 * Record for the festival meadow: outer bounds, free area, front edge, facing and an optional
 * parade ground. The codec stores it with snake_case keys, and the compact constructor keeps
 * immutable copies of every position.
 */
package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Die Fläche, auf der das Fest stattfindet: Grenzen, freier Bereich, Vorderkante, Richtung und ein
 * optionaler Paradeplatz.
 */
public record Festwiese(
    BlockPos von,
    BlockPos bis,
    BlockPos freiVon,
    BlockPos freiBis,
    BlockPos vorderkante,
    Direction richtung,
    Optional<Paradeplatz> paradeplatz) {

    /**
     * The parade ground is an optional field, so saved data without it decodes to
     * Optional.empty().
     */
    public static final Codec<Festwiese> CODEC = RecordCodecBuilder.create(i -> i.group(
        BlockPos.CODEC.fieldOf("von").forGetter(Festwiese::von),
        BlockPos.CODEC.fieldOf("bis").forGetter(Festwiese::bis),
        BlockPos.CODEC.fieldOf("frei_von").forGetter(Festwiese::freiVon),
        BlockPos.CODEC.fieldOf("frei_bis").forGetter(Festwiese::freiBis),
        BlockPos.CODEC.fieldOf("vorderkante").forGetter(Festwiese::vorderkante),
        Direction.CODEC.fieldOf("richtung").forGetter(Festwiese::richtung),
        Paradeplatz.CODEC.optionalFieldOf("paradeplatz").forGetter(Festwiese::paradeplatz)
    ).apply(i, Festwiese::new));

    /** Ohne Paradeplatz. */
    public Festwiese(BlockPos von, BlockPos bis, BlockPos freiVon, BlockPos freiBis,
                     BlockPos vorderkante, Direction richtung) {
        this(von, bis, freiVon, freiBis, vorderkante, richtung, Optional.empty());
    }

    /**
     * Calling immutable() means a mutable BlockPos passed in cannot later shift the stored bounds.
     * A null position throws here.
     */
    public Festwiese {
        von = von.immutable();
        bis = bis.immutable();
        freiVon = freiVon.immutable();
        freiBis = freiBis.immutable();
        vorderkante = vorderkante.immutable();
    }

    /** Ausdehnung in Blöcken quer zur Richtung. */
    public int breite() {
        // Width runs across the facing and counts both edges. Facing east with von.z = 0 and bis.z
        // = 56 gives 57, which is enough for side strips.
        return richtung.getAxis() == Direction.Axis.X
            ? bis.getZ() - von.getZ() + 1
            : bis.getX() - von.getX() + 1;
    }

    /** Ab einer Breite von 57 Blöcken mit Seitenstreifen. */
    public boolean mitSeitenstreifen() {
        return breite() >= 57;
    }

    public boolean enthaelt(BlockPos pos) {
        // The bounds are inclusive, and Y is ignored. This assumes von holds the smaller X and Z.
        return pos.getX() >= von.getX() && pos.getX() <= bis.getX()
            && pos.getZ() >= von.getZ() && pos.getZ() <= bis.getZ();
    }
}
