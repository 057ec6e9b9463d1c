/*
 * Registers the church blocks while the class initializes: each static Block field calls
 * registriere, which records the block and a matching BlockItem under the same mod id, then
 * appends the block to ALLE. Java runs the static initializers in the order they are written. So
 * ALLE must be declared first, and any block that reads another field must come after it. This
 * applies to the stairs and their base stone, and to the Turmhelm block-entity type and its block.
 * The empty register() exists only so that calling it loads the class. alle() then hands the
 * collected blocks to the creative tab in declaration order.
 */
package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;
import io.github.galvoto.schuetzenfest.festplatz.FormBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/**
 * Registrierung der <b>Kirchenschiff</b>-Blöcke samt Block-Items: Ausbau
 * (Uhr, Glocke), Formsteine und Deko, <b>Domsteine</b> fürs Gemäuer, eine
 * <b>Werkstein</b>-Serie und <b>Schiefer</b> fürs Dach.
 */
public final class KirchenBloecke {

    /** Registrierte Blöcke, für den Kreativ-Reiter. */
    private static final List<Block> ALLE = new ArrayList<>();

    // ---- Ausbau: Kirchturmuhr + Hauptglocken ----

    /** Kirchturmuhr. */
    public static final Block KIRCHTURMUHR = registriere("kirchturmuhr", KirchturmuhrBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion());

    /** Die <b>Hauptglocke</b> (→ {@link Kirchenglocke}). */
    public static final Block KIRCHENGLOCKE = registriere("kirchenglocke", Kirchenglocke::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.0F)
                    .sound(SoundType.ANVIL)
                    .noOcclusion());

    // ---- Formsteine ----

    /** <b>Masswerkfenster</b>. */
    public static final Block MASSWERKFENSTER = registriere("masswerkfenster", MasswerkfensterBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.0F)
                    .sound(SoundType.GLASS)
                    .noOcclusion());

    /** <b>Fiale</b>: Sockel mit schlankem Schaft darüber ({@link FormBlock}). */
    public static final Block FIALE = registriere("fiale",
            p -> new FormBlock(p, new double[][]{
                    {4, 0, 4, 12, 7, 12},
                    {5.5, 7, 5.5, 10.5, 16, 10.5},
            }, false),
            stein());

    /** <b>Turmkreuz</b>: stehender Stab und Querbalken ({@link FormBlock}). */
    public static final Block TURMKREUZ = registriere("turmkreuz",
            p -> new FormBlock(p, new double[][]{
                    {7, 0, 7, 9, 16, 9},   // stehender Stab
                    {5, 3, 5, 11, 8, 11},  // Querbalken
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion());

    /** <b>Orgelpfeifen</b> ({@link ZweiteiligBlock}). */
    public static final Block ORGELPFEIFEN = registriere("orgelpfeifen",
            p -> new ZweiteiligBlock(p, new double[][]{
                    {0, 0, 4, 16, 16, 12},
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5F)
                    .sound(SoundType.METAL)
                    .noOcclusion());

    // ---- Chor & Innenraum-Deko ----

    /** <b>Chorschranke</b> ({@link ZweiteiligBlock}). */
    public static final Block CHORSCHRANKE = registriere("chorschranke",
            p -> new ZweiteiligBlock(p, new double[][]{
                    {0, 0, 6, 16, 16, 10},
            }, false),
            stein());

    /** <b>Schalldeckel</b> – Holzplatte über der Kanzel ({@link FormBlock}). */
    public static final Block SCHALLDECKEL = registriere("schalldeckel",
            p -> new FormBlock(p, new double[][]{
                    {0, 12, 0, 16, 16, 16}, // Deckplatte
            }, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava());

    /** <b>Wimperg</b> – flache Wand-Deko ({@link SchmuckBlock}, Tiefe 4). */
    public static final Block WIMPERG = registriere("wimperg",
            p -> new SchmuckBlock(p, new double[][]{
                    {0, 0, 0, 16, 16, 4},
            }, false),
            stein());

    /** <b>Masswerkbrüstung</b> – flache Wand-Deko ({@link SchmuckBlock}). */
    public static final Block MASSWERKBRUESTUNG = registriere("masswerkbruestung",
            p -> new SchmuckBlock(p, new double[][]{
                    {0, 0, 0, 16, 15, 4.5},
            }, false),
            stein());

    /** <b>Krabbe</b> – Schmuckblatt-Knospe ({@link SchmuckBlock}). */
    public static final Block KRABBE = registriere("krabbe",
            p -> new SchmuckBlock(p, new double[][]{
                    {4, 4, 3, 12, 14, 16},
            }, false),
            stein());

    /** <b>Bündelpfeiler</b> ({@link BuendelpfeilerBlock}). */
    public static final Block BUENDELPFEILER = registriere("buendelpfeiler", BuendelpfeilerBlock::new, stein());

    /** <b>Kerzenleuchter</b> – Fuß und Schaft, leuchtet mit Stufe 12. */
    public static final Block KERZENLEUCHTER = registriere("kerzenleuchter",
            p -> new FormBlock(p, new double[][]{
                    {4, 0, 4, 12, 2, 12},         // Fuß
                    {6.5, 2, 6.5, 9.5, 15, 9.5},  // Schaft
            }, false),
            BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.0F).sound(SoundType.METAL)
                    .noOcclusion().lightLevel(state -> 12));

    /** <b>Taufbecken</b> – Sockel und Becken ({@link FormBlock}). */
    public static final Block TAUFBECKEN = registriere("taufbecken",
            p -> new FormBlock(p, new double[][]{
                    {2, 0, 2, 14, 8, 14},           // Sockel
                    {1.5, 8, 1.5, 14.5, 14, 14.5},  // Becken
            }, false),
            stein());

    // ---- Steine: Domstein ----

    /** <b>Domstein</b>. */
    public static final Block DOMSTEIN = registriere("domstein", Block::new,
            mauerwerk(MapColor.DIRT));

    /** <b>Heller Domstein</b>. */
    public static final Block DOMSTEIN_HELL = registriere("domstein_hell", Block::new,
            mauerwerk(MapColor.DIRT));

    /** <b>Dunkler Domstein</b>. */
    public static final Block DOMSTEIN_DUNKEL = registriere("domstein_dunkel", Block::new,
            mauerwerk(MapColor.TERRACOTTA_BROWN));

    /**
     * The stair copies DOMSTEIN's default state as its base. The factory runs at once inside
     * registriere, so DOMSTEIN must already be assigned by the time this line runs. If this field
     * were moved above it, DOMSTEIN would still be null and defaultBlockState() would throw a
     * NullPointerException during class loading.
     */
    public static final Block DOMSTEIN_TREPPE = registriere("domstein_treppe",
            p -> new StairBlock(KirchenBloecke.DOMSTEIN.defaultBlockState(), p),
            mauerwerk(MapColor.DIRT));

    /**
     * The slab needs no base block, so the plain SlabBlock constructor reference is enough. It
     * shares the masonry properties and colour with DOMSTEIN.
     */
    public static final Block DOMSTEIN_STUFE = registriere("domstein_stufe",
            SlabBlock::new,
            mauerwerk(MapColor.DIRT));

    /**
     * Only the wall variants add forceSolidOn on top of the shared masonry properties. This makes
     * their states count as solid even though the wall shape is thinner than a full cube.
     */
    public static final Block DOMSTEIN_MAUER = registriere("domstein_mauer",
            WallBlock::new,
            mauerwerk(MapColor.DIRT).forceSolidOn());

    // ---- Steine: Werkstein ----

    /** <b>Werkstein</b>. */
    public static final Block WERKSTEIN = registriere("werkstein", Block::new,
            mauerwerk(MapColor.TERRACOTTA_WHITE));

    /**
     * This follows the same pattern as DOMSTEIN_TREPPE. WERKSTEIN must be declared above, because
     * its default state is read when this line runs.
     */
    public static final Block WERKSTEIN_TREPPE = registriere("werkstein_treppe",
            p -> new StairBlock(KirchenBloecke.WERKSTEIN.defaultBlockState(), p),
            mauerwerk(MapColor.TERRACOTTA_WHITE));

    /**
     * This is the Werkstein slab, using the same colour as the rest of the Werkstein series.
     */
    public static final Block WERKSTEIN_STUFE = registriere("werkstein_stufe",
            SlabBlock::new,
            mauerwerk(MapColor.TERRACOTTA_WHITE));

    /**
     * This wall also gets forceSolidOn, matching DOMSTEIN_MAUER.
     */
    public static final Block WERKSTEIN_MAUER = registriere("werkstein_mauer",
            WallBlock::new,
            mauerwerk(MapColor.TERRACOTTA_WHITE).forceSolidOn());

    /** <b>Gemeißelter Werkstein</b>. */
    public static final Block WERKSTEIN_GEMEISSELT = registriere("werkstein_gemeisselt", Block::new,
            mauerwerk(MapColor.TERRACOTTA_WHITE));

    // ---- Deko ----

    /** <b>Wasserspeier</b> ({@link DekoBlock}). */
    public static final Block WASSERSPEIER = registriere("wasserspeier",
            p -> new DekoBlock(p, new double[][]{
                    {5, 2, 0, 11, 11, 16},
            }, false),
            stein().mapColor(MapColor.TERRACOTTA_WHITE));

    /** <b>Schlussstein</b> ({@link FormBlock}). */
    public static final Block SCHLUSSSTEIN = registriere("schlussstein",
            p -> new FormBlock(p, new double[][]{
                    {2, 9.5, 2, 14, 16, 14},
            }, false),
            stein().mapColor(MapColor.SAND));

    /**
     * This is the only FormBlock in the class that passes true as the third constructor argument;
     * all the others pass false. Its box runs from y 3 up to the top face at 16.
     */
    public static final Block BLATTKNOSPE = registriere("blattknospe",
            p -> new FormBlock(p, new double[][]{
                    {3.5, 3, 3.5, 12.5, 16, 12.5},
            }, true),
            stein().mapColor(MapColor.SAND));

    // ---- Dach ----

    /** <b>Schiefer</b>. */
    public static final Block SCHIEFER = registriere("schiefer", Block::new,
            mauerwerk(MapColor.COLOR_GRAY));

    /**
     * This is the slate roof stair. SCHIEFER must be declared above, because its default state is
     * read immediately.
     */
    public static final Block SCHIEFER_TREPPE = registriere("schiefer_treppe",
            p -> new StairBlock(KirchenBloecke.SCHIEFER.defaultBlockState(), p),
            mauerwerk(MapColor.COLOR_GRAY));

    /**
     * This is the slate slab. Unlike the Domstein and Werkstein series, the slate series has no
     * wall variant.
     */
    public static final Block SCHIEFER_STUFE = registriere("schiefer_stufe",
            SlabBlock::new,
            mauerwerk(MapColor.COLOR_GRAY));

    // ---- Turmhelm ----

    /** Turmhelm – eigene Block-Klasse mit Block-Entity. */
    public static final Block TURMHELM = registriere("turmhelm", TurmhelmBlock::new,
            stein().mapColor(MapColor.COLOR_GRAY));

    /**
     * Registers the block-entity type under the same id as the block, and binds it to TURMHELM as
     * its only block. The builder reads the TURMHELM field here, so this line must stay below that
     * field. This is not a block, so it never goes through registriere and is not added to ALLE.
     */
    public static final BlockEntityType<TurmhelmBlockEntity> TURMHELM_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Schuetzenfest.id("turmhelm"),
            FabricBlockEntityTypeBuilder.create(TurmhelmBlockEntity::new, TURMHELM).build());

    /**
     * Has no instances; everything happens through static fields and methods.
     */
    private KirchenBloecke() {
    }

    /** Gemeinsame Eigenschaften der steinernen Formblöcke. */
    private static BlockBehaviour.Properties stein() {
        // Each call returns a fresh Properties object. That lets callers such as WASSERSPEIER
        // override mapColor without affecting other blocks. The values 1.5 and 6.0 are hardness
        // and blast resistance. requiresCorrectToolForDrops means the block drops nothing without
        // a suitable tool. noOcclusion keeps neighbouring faces rendered, because these shapes are
        // smaller than a full cube.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(1.5F, 6.0F)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops()
                .noOcclusion();
    }

    /** Gemeinsame Eigenschaften des Mauerwerks in der gegebenen Kartenfarbe. */
    private static BlockBehaviour.Properties mauerwerk(MapColor farbe) {
        // Uses the same hardness and resistance as stein(), but sets neither sound nor
        // noOcclusion. So the default sound applies, and these full masonry blocks hide
        // neighbouring faces as normal. The BASEDRUM instrument sets what a note block plays when
        // it sits on top of this block.
        return BlockBehaviour.Properties.of()
                .mapColor(farbe)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(1.5F, 6.0F);
    }

    /** Liste aller registrierten Kirchen-Blöcke (für den Kreativ-Reiter). */
    public static List<Block> alle() {
        // Callers get a read-only view, so they cannot add to ALLE. All registration happens in
        // static initializers, so the view is already complete whenever any static method of this
        // class is reached from outside.
        return Collections.unmodifiableList(ALLE);
    }

    /**
     * Registers one block and its item under the same path and returns the registered block. A
     * path that is already taken makes the registry registration fail, and it fails while this
     * class is loading.
     */
    private static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik,
            BlockBehaviour.Properties eigenschaften) {
        // The key is set on the properties before the factory runs, so the block is built with its
        // registry key already attached.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        // Registry.register returns the value it stored, which is why the registered instance can
        // be kept and reused below.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key,
                fabrik.apply(eigenschaften.setId(key)));

        // The item uses the same path as the block, but in the item registry.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // useBlockDescriptionPrefix gives the item the block's translation key, so one language
        // entry names both the block and its item.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));

        // Blocks are appended only after both registrations succeed. ALLE's order is therefore
        // declaration order, and that is the order the creative tab shows them in.
        ALLE.add(block);
        // Returning the block lets each static field hold the registered instance, which the stair
        // factories and the block-entity builder above depend on.
        return block;
    }

    /** Aufruf in {@link Kirche#register()}. */
    static void register() {
        // Leer: der Aufruf lädt die Klasse, die statischen Felder registrieren die Blöcke.
    }
}
