/*
 * Registers the decorative festival blocks while the class's static fields initialize, each block
 * paired with a block item under the same id; the empty register() only forces that loading. Each
 * field passes a name, a factory and a Properties set to registriere. registriere stamps the key
 * into the properties, builds and registers the block, registers its item and then appends the
 * block to ALLE. Fields initialize top to bottom, so ALLE has to stay declared above the first
 * block field, or the first add would meet a null list. alle() then hands out the blocks in
 * declaration order.
 */
package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festabend.Lichtart;
import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;
import io.github.galvoto.schuetzenfest.festplatz.FormBlock;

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
 * Die dekorativen Festschmuck-Bloecke - jeder wird mit seinem Block-Item registriert.
 */
public final class FestschmuckBloecke {

    /** Reihenfolge der Registrierung - fuer {@link #alle()}. */
    private static final List<Block> ALLE = new ArrayList<>();

    /** Vereinsfahne aus Stoff. */
    public static final Block VEREINSFAHNE = registriere("vereinsfahne",
            VereinsfahneBlock::new, stoff().strength(0.3f));

    /** Blumenampel - Topf an einer Kette, ohne Kollision. */
    public static final Block BLUMENAMPEL = registriere("blumenampel",
            p -> new FormBlock(p, new double[][]{
                    {4, 0, 4, 12, 8, 12}, // Topf
                    {7.5, 8, 7.5, 8.5, 16, 8.5} // Kette
            }, true), pflanze().noCollision());

    /**
     * pflanze() already sets strength 0.2; the later strength(0.5f) call replaces it, so this box
     * is harder to break than the hanging basket, which keeps 0.2.
     */
    public static final Block BLUMENKASTEN = registriere("blumenkasten",
            p -> new DekoBlock(p, new double[][]{
                    {1, 0, 4, 15, 6, 12}
            }, false), pflanze().strength(0.5f));

    /** Kronleuchter - die Helligkeit haengt vom Zustand ab. */
    public static final Block KRONLEUCHTER = registriere("kronleuchter",
            KronleuchterBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(0.8f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .noCollision()
                    .lightLevel(KronleuchterBlock::helligkeit));

    /** Discokugel an einer Kette - leuchtet, wenn sie an ist. */
    public static final Block DISCOKUGEL = registriere("discokugel",
            p -> new LichtBlock(p, new double[][]{
                    {4, 1, 4, 12, 9, 12}, // Kugel
                    {7.5, 9, 7.5, 8.5, 16, 8.5} // Kette
            }, true, Lichtart.DISCOKUGEL),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(0.8f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .noCollision()
                    .lightLevel(s -> s.getValue(LichtBlock.AN) ? 10 : 0));

    // ---- Moebel -------------------------------------------------------------

    public static final Block THRONSESSEL = registriere("thronsessel",
            p -> new DekoBlock(p, new double[][]{
                    {2, 0, 2, 14, 8, 14}, // Sitz
                    {2, 8, 12, 14, 16, 14} // Lehne
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion());

    /**
     * The seat row's fifth value and the backrest row's second value are both 8.5, so the two
     * parts meet at that height.
     */
    public static final Block STUHL = registriere("stuhl",
            p -> new DekoBlock(p, new double[][]{
                    {2.5, 0, 2.5, 13.5, 8.5, 14}, // Sitz
                    {3, 8.5, 12.5, 13, 16, 14} // Lehne
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava());

    /**
     * The two board rows are each half a unit thin, one at the start of the third axis (0 to 0.5)
     * and one at its end (15.5 to 16), with the stand between them.
     */
    public static final Block TAFEL = registriere("tafel",
            p -> new DekoBlock(p, new double[][]{
                    {0, 13, 0, 16, 14, 16}, // Zierleiste
                    {0, 8, 0, 16, 13, 0.5}, // Tafel, Nordseite
                    {0, 8, 15.5, 16, 13, 16}, // Tafel, Suedseite
                    {2, 0, 7, 14, 13, 9} // Staender
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava());

    /**
     * Both rows sit at the high end of the third axis, from 9 to 16, so the piece hugs one side of
     * the block space.
     */
    public static final Block GARDEROBE = registriere("garderobe",
            p -> new DekoBlock(p, new double[][]{
                    {0, 2, 14, 16, 16, 16}, // Leiste
                    {1, 3, 9, 15, 14, 14} // Brett
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava());

    /**
     * As with the flower box, the strength call overrides the 0.2 from pflanze() with 0.5.
     */
    public static final Block FENSTERKASTEN = registriere("fensterkasten",
            p -> new DekoBlock(p, new double[][]{
                    {1, 10, 10, 15, 16, 16}, // Kasten
                    {2, 7, 14, 14, 10, 16} // Halterung
            }, false),
            pflanze().strength(0.5f));

    /** Kugelleuchte - leuchtet immer mit voller Helligkeit. */
    public static final Block KUGELLEUCHTE = registriere("kugelleuchte",
            p -> new FormBlock(p, new double[][]{
                    {3, 1, 3, 13, 11, 13}, // Kugel
                    {6, 11, 6, 10, 16, 10} // Stiel
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(0.5f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .lightLevel(s -> 15));

    /**
     * Shares strebe() with the slanted strut, so both get the same hardness, sound and lava
     * behaviour.
     */
    public static final Block DACHSTREBE = registriere("dachstrebe",
            StrebeBlock::new, strebe());

    /** Schraege Dachstrebe aus zwei versetzten Balkenstuecken. */
    public static final Block DACHSTREBE_SCHRAEG = registriere("dachstrebe_schraeg",
            p -> new DekoBlock(p, new double[][]{
                    {5, 0, 8, 11, 8, 16}, // untere Haelfte
                    {5, 8, 0, 11, 16, 8} // obere Haelfte
            }, false),
            strebe());

    /**
     * stoff() sets no strength, so the 0.3 here is what makes the canopy breakable quickly; it
     * also inherits noCollision from stoff().
     */
    public static final Block BALDACHIN = registriere("baldachin",
            p -> new FormBlock(p, new double[][]{
                    {0, 12, 0, 16, 16, 16} // Stoff
            }, true), stoff().strength(0.3f));

    /**
     * A single thin row, 7 to 9 on the third axis, spanning the full width at heights 4 to 16.
     */
    public static final Block ZELTRAFFUNG = registriere("zeltraffung",
            p -> new DekoBlock(p, new double[][]{
                    {0, 4, 7, 16, 16, 9} // Stoffbahn
            }, true), stoff().strength(0.3f));

    /** Tanzboden - leuchtet, wenn er an ist. */
    public static final Block TANZBODEN = registriere("tanzboden", TanzbodenBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .lightLevel(s -> s.getValue(LichtBlock.AN) ? 8 : 0));

    /**
     * Holds only static fields and helpers; it is never instantiated.
     */
    private FestschmuckBloecke() {
    }

    /**
     * Read-only view over ALLE, in the order the fields registered; Festschmuck.fuerTab builds the
     * tab stacks from it.
     */
    public static List<Block> alle() {
        return Collections.unmodifiableList(ALLE);
    }

    /** Holz fuer die Streben - von Lava entzuendbar. */
    private static BlockBehaviour.Properties strebe() {
        // Builds a fresh Properties on every call, so chaining further settings onto one strut's
        // properties cannot affect another block.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GREEN)
                .strength(2f)
                .sound(SoundType.WOOD)
                .noOcclusion()
                .ignitedByLava();
    }

    /**
     * Sets no strength, so each caller adds its own; every use in this class adds 0.3. noCollision
     * means players walk through flags, canopies and drapes.
     */
    private static BlockBehaviour.Properties stoff() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOL)
                .sound(SoundType.WOOL)
                .noOcclusion()
                .noCollision()
                .ignitedByLava();
    }

    /**
     * Base for the plant pieces with hardness 0.2; callers may override it with a later strength
     * call, and only the basket adds noCollision.
     */
    private static BlockBehaviour.Properties pflanze() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_RED)
                .strength(0.2f)
                .sound(SoundType.AZALEA)
                .noOcclusion();
    }

    /**
     * Returns the registered block so it can be stored in the static field; all three steps run
     * during class initialization.
     */
    private static Block registriere(String name,
                                     Function<BlockBehaviour.Properties, Block> fabrik,
                                     BlockBehaviour.Properties eigenschaften) {
        // Block and item use the same id from Schuetzenfest.id, in separate registries.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        // setId must run before the factory, since the block is built from these already keyed
        // properties.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key,
                fabrik.apply(eigenschaften.setId(key)));
        // Same name as the block, so the item and block ids match.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // useBlockDescriptionPrefix makes the item take its display name from the block's
        // translation key rather than an item key of its own.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties()
                        .useBlockDescriptionPrefix()
                        .setId(itemKey)));
        // Added only after both registrations succeed, so a failure in either leaves the block out
        // of the tab list.
        ALLE.add(block);
        return block;
    }

    /** Leer - der Aufruf laedt die Klasse, dann registrieren die statischen Felder. */
    static void register() {
    }
}
