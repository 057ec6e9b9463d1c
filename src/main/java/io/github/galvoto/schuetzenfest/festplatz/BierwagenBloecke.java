/*
 * Registers every beer-wagon block with the game's block registry as soon as the class is
 * initialized, because each static field calls registriere in declaration order. Blocks flagged
 * for an item also get a BlockItem under the same id and are collected in MIT_ITEM, which mitItem
 * exposes read-only. The empty register method exists only to trigger that initialization. Shapes
 * for decorative blocks are handed to their constructors as pixel boxes, and VOLL is the full
 * 16-pixel cube.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Alle Blöcke des Bierwagens.
 */
public final class BierwagenBloecke {

    /**
     * Must be declared above the block fields: static initializers run in source order, so if it
     * came later, registriere would call add on a still-null list.
     */
    private static final List<Block> MIT_ITEM = new ArrayList<>();

    /** Der volle Block als Kastenliste. */
    private static final double[][] VOLL = {{0, 0, 0, 16, 16, 16}};

    /** Verkleidung der Aufbauten. */
    public static final Block WAND = registriere("bierwagen_wand",
            Block::new, holz(MapColor.COLOR_GREEN), true);
    /** Dach des Bierwagens. */
    public static final Block DACH = registriere("bierwagen_dach",
            Block::new, holz(MapColor.COLOR_GREEN), true);

    /** Der Schanktresen. */
    public static final Block THEKE = registriere("bierwagen_theke", BierthekeBlock::new,
            holz(MapColor.WOOD).strength(2.5f).noOcclusion(), true);
    /** Ein Hahn je Getränk. */
    public static final Block SCHANKSAEULE = registriere("schanksaeule",
            SchanksaeuleBlock::new, metall(), true);

    /** Die Klappe über der Theke, in drei Teilen (Mitte, links, rechts); ohne eigenes Item. */
    public static final Block KLAPPE = registriere("bierwagen_klappe", BierwagenKlappeBlock::new,
            holz(MapColor.COLOR_GREEN).noOcclusion().lightLevel(s -> 12), false);

    /** Ein Teil des Aufsatzes über der Front; ohne eigenes Item. */
    public static final Block AUFSATZ = registriere("bierwagen_aufsatz", BierwagenAufsatzBlock::new,
            holz(MapColor.COLOR_GREEN).strength(1.0f).noOcclusion().lightLevel(s -> 10), false);

    /** Die Türmchen an beiden Seiten der Front. */
    public static final Block TURM = registriere("bierwagen_turm",
            p -> new FormBlock(p, new double[][]{{3, 0, 3, 13, 16, 13}}, false),
            holz(MapColor.SNOW).noOcclusion().lightLevel(s -> 6), true);

    /** Der Bierkrug auf den Türmchen. */
    public static final Block BIERKRUG = registriere("bierkrug",
            p -> new DekoBlock(p, new double[][]{{2, 0, 2, 14, 16, 14}}, false),
            BlockBehaviour.Properties.of().mapColor(MapColor.GOLD)
                    .strength(1.0f).sound(SoundType.GLASS).noOcclusion().lightLevel(s -> 9), true);

    /** Tafel mit den Getränken. */
    public static final Block GETRAENKETAFEL = registriere("getraenketafel",
            GetraenketafelBlock::new, holz(MapColor.COLOR_GREEN).noOcclusion(), true);

    // ---- Einrichtung hinter dem Tresen -------------------------------------

    /** Kühlschrank für Flaschen. */
    public static final Block FLASCHENKUEHLSCHRANK = registriere("flaschenkuehlschrank",
            p -> new DekoBlock(p, VOLL, false), metall().lightLevel(s -> 7), true);
    /** Spüler für die Gläser. */
    public static final Block GLAESERSPUELER = registriere("glaeserspueler",
            p -> new DekoBlock(p, new double[][]{{0, 0, 1, 16, 15, 16}}, false), metall(), true);
    /** Gläserregal. */
    public static final Block GLAESERREGAL = registriere("glaeserregal",
            p -> new DekoBlock(p, new double[][]{{0, 0, 4, 16, 16, 16}}, false),
            holz(MapColor.WOOD).noOcclusion(), true);
    /** Regal für Likör. */
    public static final Block LIKOERREGAL = registriere("likoerregal",
            p -> new DekoBlock(p, new double[][]{{0, 0, 4, 16, 16, 16}}, false),
            holz(MapColor.WOOD).noOcclusion(), true);

    /** Bierfass. */
    public static final Block BIERKEG = registriere("bierkeg",
            p -> new FormBlock(p, new double[][]{{3, 0, 3, 13, 15, 13}}, false), metall(), true);

    /** CO₂-Flasche zum Zapfen. */
    public static final Block CO2_FLASCHE = registriere("co2_flasche",
            p -> new DekoBlock(p, new double[][]{{2, 0, 4, 14, 15, 12}}, false), metall(), true);

    private BierwagenBloecke() {}

    /** Alle Blöcke mit Item, in der Reihenfolge ihrer Registrierung. */
    public static List<Block> mitItem() {
        // A read-only view instead of a copy, so callers see the blocks in registration order
        // (WAND first, DACH second, THEKE third, and so on) and cannot change the list.
        return Collections.unmodifiableList(MIT_ITEM);
    }

    /**
     * Each call builds a fresh builder, so settings a caller chains on afterwards, such as
     * noOcclusion or lightLevel, stay with that one block. Every wooden block starts at strength
     * 2.0 with wood sound and can be set alight by lava.
     */
    private static BlockBehaviour.Properties holz(MapColor farbe) {
        return BlockBehaviour.Properties.of().mapColor(farbe)
                .strength(2.0f).sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Metal blocks always get noOcclusion here, at strength 3.0 with metal sound;
     * FLASCHENKUEHLSCHRANK adds light level 7 on top.
     */
    private static BlockBehaviour.Properties metall() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                .strength(3.0f).sound(SoundType.METAL).noOcclusion();
    }

    /**
     * The factory receives the finished properties, so each block class or lambda only supplies
     * its own shape and type.
     */
    private static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik,
                                     BlockBehaviour.Properties eigenschaften, boolean mitItem) {
        // Block and item are keyed by the same Schuetzenfest.id(name), so "bierkrug" becomes one
        // block entry and one item entry with the same location in two registries.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        // The key is set on the properties before the factory runs, so the block is built already
        // carrying the id it is registered under.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key,
                fabrik.apply(eigenschaften.setId(key)));
        // False only for KLAPPE and AUFSATZ, which therefore get no item and never appear in
        // mitItem.
        if (mitItem) {
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
            // useBlockDescriptionPrefix lets the item use the block's translation key, so one name
            // serves both.
            Registry.register(BuiltInRegistries.ITEM, itemKey,
                    new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
            MIT_ITEM.add(block);
        }
        // The registered block is returned, so the static fields hold the same instances the
        // registry holds.
        return block;
    }

    /** Erzwingt die Klasseninitialisierung. */
    static void register() {}
}
