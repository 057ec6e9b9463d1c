/*
 * Registers the hall's construction blocks (brick, plaster, terracotta tiles, wood cladding, a
 * beam and roof tiles with stair and slab) through HallenRegistrierung, which creates each block
 * and its item and appends the block to ALLE. Static fields initialize in textual order when the
 * class loads, so ALLE must stay above the first block, and each stair must follow the block whose
 * default state it copies. The helpers stein, holz and ziegel build fresh base properties that
 * individual blocks may refine.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/**
 * Konstruktionsoberflächen: vollständige Bausteine für Putz, Klinker,
 * Holzfassade, Terrakottafliesen und das Ziegeldach (inkl. Treppen und
 * Stufen).
 */
public final class BauBloecke {
    /**
     * Filled by registriere while the static fields initialize; alle() only exposes it read-only.
     */
    private static final List<Block> ALLE = new ArrayList<>();

    public static final Block KLINKER = registriere(
        "klinker", Block::new, stein(MapColor.TERRACOTTA_RED));
    public static final Block WEISSER_PUTZ = registriere(
        "weisser_putz", Block::new, stein(MapColor.SNOW).strength(1.2F));
    public static final Block TERRAKOTTA_FLIESEN = registriere(
        "terrakotta_fliesen", Block::new, stein(MapColor.TERRACOTTA_ORANGE).strength(1.25F, 4.2F));
    public static final Block PROFILHOLZ = registriere(
        "profilholz", Block::new, holz(MapColor.SAND));
    public static final Block PROFILHOLZ_TREPPE = registriere(
        "profilholz_treppe", p -> new StairBlock(PROFILHOLZ.defaultBlockState(), p), holz(MapColor.SAND));
    public static final Block STUELPSCHALUNG = registriere(
        "stuelpschalung", Block::new, holz(MapColor.TERRACOTTA_BROWN));
    /**
     * RotatedPillarBlock adds an axis state, so the beam can lie along any of the three axes.
     */
    public static final Block FASSADENBALKEN = registriere(
        "fassadenbalken", RotatedPillarBlock::new, holz(MapColor.COLOR_GRAY));

    public static final Block DACHZIEGEL = registriere(
        "dachziegel", Block::new, ziegel());
    /**
     * Same ordering rule as the wooden stair: DACHZIEGEL must be declared first.
     */
    public static final Block DACHZIEGEL_TREPPE = registriere(
        "dachziegel_treppe", p -> new StairBlock(DACHZIEGEL.defaultBlockState(), p), ziegel());
    public static final Block DACHZIEGEL_STUFE = registriere(
        "dachziegel_stufe", SlabBlock::new, ziegel());

    private BauBloecke() {
    }

    /**
     * Returns a read-only view of the list, not a copy.
     */
    public static List<Block> alle() {
        return Collections.unmodifiableList(ALLE);
    }

    /**
     * Passes this class's list, so every block registered here ends up in ALLE.
     */
    static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik,
                             BlockBehaviour.Properties eigenschaften) {
        return HallenRegistrierung.registriere(ALLE, name, fabrik, eigenschaften);
    }

    /**
     * Each call builds a new Properties object, which matters because registration calls setId on
     * it and a shared object would carry one block's id into another.
     */
    private static BlockBehaviour.Properties stein(MapColor farbe) {
        return BlockBehaviour.Properties.of().mapColor(farbe)
            .instrument(NoteBlockInstrument.BASEDRUM).strength(2.0F, 6.0F);
    }

    private static BlockBehaviour.Properties holz(MapColor farbe) {
        return BlockBehaviour.Properties.of().mapColor(farbe)
            .instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F)
            .sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Roof tiles reuse the stone settings and change only the map colour to brown.
     */
    private static BlockBehaviour.Properties ziegel() {
        return stein(MapColor.COLOR_BROWN);
    }

    /**
     * The body is empty; calling it only makes the class initialize, which runs all the
     * registrations above.
     */
    static void register() {
    }
}
