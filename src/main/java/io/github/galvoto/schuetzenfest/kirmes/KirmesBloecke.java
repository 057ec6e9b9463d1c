/*
 * Creates and registers, while the class is being initialised, every block for the fair stalls,
 * each built from a factory and a properties object under an id produced by Schuetzenfest.id.
 * Blocks declared with registriere also get a BlockItem under the same name and are recorded in
 * MIT_ITEM, which mitItem exposes read-only. Blocks declared with registriereOhneItem, including
 * the coloured lights from farblichter, get no item. Static fields initialise top to bottom, so
 * blocks are registered in declaration order and MIT_ITEM lists them in that order. The empty
 * register method only forces this class to load, which runs all registrations at once, so it has
 * to be called while the built-in block and item registries still accept entries.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Registriert die Bloecke der Kirmes-Buden.
 */
public final class KirmesBloecke {
    /**
     * Filled only by registriere, once per block field that uses it. It is declared above every
     * block field because static initialisers run in textual order. A registriere call placed
     * before this line would find the list still null. Blocks registered without an item never
     * land here.
     */
    private static final List<Block> MIT_ITEM = new ArrayList<>();

    /**
     * Private constructor: everything here is static, so no instance can be created from outside.
     */
    private KirmesBloecke() {
    }

    /** Alle Bloecke mit eigenem Block-Item. */
    public static List<Block> mitItem() {
        // Returns a read-only view rather than a copy, so callers cannot add or remove blocks and
        // see them in registration order. Once class initialisation has finished, every
        // registriere call has already run and the view holds all blocks that received an item.
        return Collections.unmodifiableList(MIT_ITEM);
    }

    /**
     * Like every static field below, this one is assigned during class loading. The properties are
     * built first, then registriere stamps the key onto them and hands them to the constructor
     * reference. A single strength value sets both break time and blast resistance, here to 2.0.
     * ignitedByLava lets nearby lava set the block on fire.
     */
    public static final Block SCHIESSBUDE_THEKE = registriere(
            "schiessbude_theke",
            SchiessbudenThekeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * noOcclusion stops the renderer from culling neighbouring faces against this block, so blocks
     * behind its open parts stay visible. Without ignitedByLava, lava does not set it alight,
     * unlike the wooden counter above.
     */
    public static final Block SCHIESSBUDE_ZIEL = registriere(
            "schiessbude_ziel",
            SchiessbudenZielBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
    );

    /** Kirmesmarkise als Treppenblock. */
    public static final Block KIRMES_MARKISE = registriere(
            "kirmes_markise",
            p -> new StairBlock(Blocks.OAK_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(0.8f)
                    .sound(SoundType.WOOL)
                    .ignitedByLava()
    );

    // ---- Autoscooter ----

    /** Fahrbahnbelag als Teppichblock. */
    public static final Block AUTOSCOOTER_FAHRBAHN = registriere(
            "autoscooter_fahrbahn",
            CarpetBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(0.8f)
                    .sound(SoundType.METAL)
    );

    /** Bande der Autoscooterbahn. */
    public static final Block AUTOSCOOTER_BANDE = registriere(
            "autoscooter_bande",
            AutoscooterBandeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.0f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
    );

    // ---- Losbude ----

    public static final Block LOSBUDE_THEKE = registriere(
            "losbude_theke",
            LosbudenThekeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * The lambda passes the properties through and adds fixed constructor arguments. The
     * six-number row, the boolean and the trailing integer go to LosbudenMotivBlock unchanged.
     * Each lambda call builds a fresh array, so editing this row affects only this block.
     */
    public static final Block LOSBUDE_GEWINNE = registriere(
            "losbude_gewinne",
            p -> new LosbudenMotivBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(1.5f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Block::new yields a plain block with no behaviour beyond these properties. Without
     * noOcclusion its occlusion stays enabled, so adjacent faces against it are culled like those
     * of a normal full block.
     */
    public static final Block LOSBUDE_WAND = registriere(
            "losbude_wand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Same block class as LOSBUDE_GEWINNE, but with a narrower row and the integer 1 instead of 0.
     * The gold map colour only controls how it shows on maps, not its texture.
     */
    public static final Block LOSBUDE_SAEULE = registriere(
            "losbude_saeule",
            p -> new LosbudenMotivBlock(p, new double[][]{{3, 0, 3, 13, 16, 13}}, false, 1),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * StairBlock supplies the stair shape and placement, with oak planks passed only as its base
     * state. Map colour, strength 0.8, wool sound and lava ignition come from the properties given
     * here.
     */
    public static final Block LOSBUDE_MARKISE = registriere(
            "losbude_markise",
            p -> new StairBlock(Blocks.OAK_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(0.8f)
                    .sound(SoundType.WOOL)
                    .ignitedByLava()
    );

    /**
     * At 0.3 it has the lowest strength of the Losbude blocks, so it breaks almost at once. Unlike
     * the buckets below, its DekoBlock is built with true as the flag.
     */
    public static final Block LOSBUDE_VOLANT = registriere(
            "losbude_volant",
            p -> new DekoBlock(p, new double[][]{{0, 7.5, 0, 16, 16, 2}}, true),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(0.3f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * This field and the next two are built from identical arguments and properties and differ
     * only in the registered name. Each is therefore a separate block with its own id and item,
     * not a shared instance.
     */
    public static final Block LOSBUDE_LOSEIMER = registriere(
            "losbude_loseimer",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * The factory runs again for this name and builds a new DekoBlock and array, so nothing here
     * is shared with LOSBUDE_LOSEIMER.
     */
    public static final Block LOSBUDE_KLEINGEWINNE = registriere(
            "losbude_kleingewinne",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * The item that registriere adds uses the same name, so losbude_roseneimer appears in both the
     * block and the item registry.
     */
    public static final Block LOSBUDE_ROSENEIMER = registriere(
            "losbude_roseneimer",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Uses the same narrow row as LOSBUDE_SAEULE, but with the flag set to true and the integer 0.
     * Brown map colour and strength 0.5 make it quicker to break than the 2.0 pillar.
     */
    public static final Block LOSBUDE_HAUPTGEWINN = registriere(
            "losbude_hauptgewinn",
            p -> new LosbudenMotivBlock(p, new double[][]{{3, 0, 3, 13, 16, 13}}, true, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(0.5f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Wool sound and strength 0.5 make it break much faster than the 2.0 counters. Its row ends at
     * 4 on the last axis, where the full rows end at 16.
     */
    public static final Block LOSBUDE_VORHANG = registriere(
            "losbude_vorhang",
            p -> new LosbudenMotivBlock(p, new double[][]{{0, 0, 0, 16, 16, 4}}, true, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(0.5f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * It is the only LosbudenMotivBlock in this class registered without noOcclusion. Its
     * occlusion therefore stays on, and neighbouring faces are culled against it.
     */
    public static final Block LOSBUDE_PLUESCHWAND = registriere(
            "losbude_plueschwand",
            p -> new LosbudenMotivBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(1.5f)
                    .sound(SoundType.WOOL)
                    .ignitedByLava()
    );

    // ---- Lukas: Amboss und Skala ----

    public static final Block LUKAS_AMBOSS = registriere(
            "lukas_amboss",
            LukasAmbossBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
    );

    /**
     * Light is computed per state: a state with SCHLITTEN true emits 9, and false emits 0, so the
     * glow follows the current state. SCHLITTEN has to be part of LukasSkalaBlock's state
     * definition, because getValue throws for a property the state does not have.
     */
    public static final Block LUKAS_SKALA = registriere(
            "lukas_skala",
            LukasSkalaBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .lightLevel(s -> s.getValue(LukasSkalaBlock.SCHLITTEN) ? 9 : 0)
    );

    // ---- Suesswarenbude ----

    public static final Block SUESSWAREN_WAND = registriere(
            "suesswaren_wand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Like the other stair awnings in this class, it uses the oak-plank base state with strength
     * 0.8 and wool sound, and differs only in name and map colour.
     */
    public static final Block SUESSWAREN_MARKISE = registriere(
            "suesswaren_markise",
            p -> new StairBlock(Blocks.OAK_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(0.8f)
                    .sound(SoundType.WOOL)
                    .ignitedByLava()
    );

    /**
     * The constructor reference must accept a single BlockBehaviour.Properties argument to match
     * the Function that registriere expects.
     */
    public static final Block SUESSWAREN_THEKE = registriere(
            "suesswaren_theke",
            SuesswarenThekeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * It has no ignitedByLava, matching its glass sound, so lava does not set it alight, unlike
     * the wooden stall parts.
     */
    public static final Block SUESSWAREN_VITRINE = registriere(
            "suesswaren_vitrine",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(1.5f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
    );

    /**
     * Metal sound and no lava ignition. Like the other full-row DekoBlocks, it passes false as the
     * flag.
     */
    public static final Block MANDELKESSEL = registriere(
            "mandelkessel",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
    );

    /**
     * Its properties match MANDELKESSEL apart from the pink map colour. Because the factory runs
     * once per registration, each is its own Block instance.
     */
    public static final Block ZUCKERWATTEMASCHINE = registriere(
            "zuckerwattemaschine",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
    );

    /**
     * Without noOcclusion this full-row DekoBlock keeps its occlusion, unlike the display case and
     * kettle above, so neighbouring faces are culled against it.
     */
    public static final Block BONBONREGAL = registriere(
            "bonbonregal",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Same settings as BONBONREGAL apart from the brown map colour.
     */
    public static final Block LEBKUCHENWAND = registriere(
            "lebkuchenwand",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * The single strength value of 0.3 also sets blast resistance to 0.3, so explosions remove it
     * easily.
     */
    public static final Block LEBKUCHEN_GIRLANDE = registriere(
            "lebkuchen_girlande",
            LebkuchenGirlandeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(0.3f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Uses the same narrow row as LOSBUDE_SAEULE and COCKTAIL_PFOSTEN, with the DekoBlock flag set
     * to false.
     */
    public static final Block LUTSCHERSTAENDER = registriere(
            "lutscherstaender",
            p -> new DekoBlock(p, new double[][]{{3, 0, 3, 13, 16, 13}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(0.8f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Every value in its row starts above 0. Its flag is true, as for LOSBUDE_VOLANT and
     * COCKTAIL_TIKIMASKE, the only other DekoBlocks here that pass true.
     */
    public static final Block ZUCKERWATTE_TUETEN = registriere(
            "zuckerwatte_tueten",
            p -> new DekoBlock(p, new double[][]{{1, 4, 6, 15, 16, 10}}, true),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(0.3f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Registered through registriereOhneItem, so no item exists under suesswaren_schild and the
     * block stays out of mitItem().
     */
    public static final Block SUESSWAREN_SCHILD = registriereOhneItem(
            "suesswaren_schild",
            SuesswarenSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Only the block registry gets an entry; a block item for it would have to be registered
     * separately.
     */
    public static final Block LOSBUDE_SCHILD = registriereOhneItem(
            "losbude_schild",
            LosbudenSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    // ---- Cocktailbar ----

    public static final Block COCKTAIL_STROHDACH = registriere(
            "cocktail_strohdach",
            CocktailStrohdachBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(0.6f)
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * A plain Block with bamboo-wood sound. As a full block without noOcclusion, it needs no
     * custom class.
     */
    public static final Block COCKTAIL_BAMBUSWAND = registriere(
            "cocktail_bambuswand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.5f)
                    .sound(SoundType.BAMBOO_WOOD)
                    .ignitedByLava()
    );

    /**
     * Apart from this narrower row, its settings match COCKTAIL_FRUECHTE and COCKTAIL_EISWANNE
     * below: yellow, 1.5, bamboo sound, noOcclusion and lava ignition.
     */
    public static final Block COCKTAIL_PFOSTEN = registriere(
            "cocktail_pfosten",
            p -> new DekoBlock(p, new double[][]{{3, 0, 3, 13, 16, 13}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.5f)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Same arguments and properties as COCKTAIL_EISWANNE; only the registered name separates the
     * two.
     */
    public static final Block COCKTAIL_FRUECHTE = registriere(
            "cocktail_fruechte",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.5f)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * The id cocktail_eiswanne is used for both the block and its item, because registriere reuses
     * the name.
     */
    public static final Block COCKTAIL_EISWANNE = registriere(
            "cocktail_eiswanne",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.5f)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * lightLevel(s -> 7) ignores the state, so every state of this block emits light level 7. Its
     * row starts at 1 on the last axis instead of 0.
     */
    public static final Block COCKTAIL_KUEHLSCHRANK = registriere(
            "cocktail_kuehlschrank",
            p -> new DekoBlock(p, new double[][]{{0, 0, 1, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(s -> 7)
    );

    /**
     * No lightLevel is set, so it keeps the default of 0 and does not glow like the fridge. Its
     * row also stops at 15 on the second axis.
     */
    public static final Block COCKTAIL_UNTERSCHRANK = registriere(
            "cocktail_unterschrank",
            p -> new DekoBlock(p, new double[][]{{0, 0, 1, 16, 15, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
    );

    /**
     * Its row ends at 13 on the second axis, lower than the 16 of the other cocktail DekoBlocks.
     */
    public static final Block COCKTAIL_HOCKER = registriere(
            "cocktail_hocker",
            p -> new DekoBlock(p, new double[][]{{3, 0, 3, 13, 13, 13}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.0f)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Its row spans only 13 to 16 on the last axis, the thinnest extent among the cocktail blocks.
     * Its flag is true.
     */
    public static final Block COCKTAIL_TIKIMASKE = registriere(
            "cocktail_tikimaske",
            p -> new DekoBlock(p, new double[][]{{2, 0, 13, 14, 16, 16}}, true),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Registered as a block only, with wood sound and lava ignition; there is no item named
     * cocktail_palme.
     */
    public static final Block COCKTAIL_PALME = registriereOhneItem(
            "cocktail_palme",
            CocktailPalmeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * A constant light level of 12 for every state. Glass sound and no ignitedByLava mean lava
     * does not set it alight.
     */
    public static final Block COCKTAIL_NEON = registriereOhneItem(
            "cocktail_neon",
            CocktailNeonBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(1.0f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .lightLevel(s -> 12)
    );

    /**
     * Light depends on OBEN: states with OBEN true emit 14 and all others emit 0. OBEN has to be a
     * boolean property of CocktailFackelBlock for getValue to supply the condition.
     */
    public static final Block COCKTAIL_FACKEL = registriereOhneItem(
            "cocktail_fackel",
            CocktailFackelBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(0.8f)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion()
                    .ignitedByLava()
                    .lightLevel(s -> s.getValue(CocktailFackelBlock.OBEN) ? 14 : 0)
    );

    /**
     * The class name differs from the id cocktail_schild; the registries store the id, not the
     * class name.
     */
    public static final Block COCKTAIL_SCHILD = registriereOhneItem(
            "cocktail_schild",
            CocktailbarSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    // ---- Schiessbude, Erweiterung ----

    public static final Block SCHIESSBUDE_WAND = registriere(
            "schiessbude_wand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * SchiessbudenStueckBlock takes the properties, one row and an integer. Here the integer is 1,
     * while GEWINNWAND passes 0 with a full row.
     */
    public static final Block SCHIESSBUDE_SAEULE = registriere(
            "schiessbude_saeule",
            p -> new SchiessbudenStueckBlock(p, new double[][]{{2, 0, 2, 14, 16, 14}}, 1),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Item-less, so it is absent from mitItem() and has no entry in the item registry.
     */
    public static final Block SCHIESSBUDE_SCHILD = registriereOhneItem(
            "schiessbude_schild",
            SchiessbudenSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Item-less and without noOcclusion, so its occlusion stays on even though it has its own
     * block class.
     */
    public static final Block SCHIESSBUDE_RUECKWAND = registriereOhneItem(
            "schiessbude_rueckwand",
            SchiessbudenRueckwandBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * A full-row DekoBlock whose strength of 2.0 matches the shooting gallery's wall and counter.
     */
    public static final Block ZIELBANK = registriere(
            "zielbank",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Same class as SCHIESSBUDE_SAEULE, but with a full row and the integer 0.
     */
    public static final Block GEWINNWAND = registriere(
            "gewinnwand",
            p -> new SchiessbudenStueckBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Strength 0.3 with wool sound makes it break almost at once; it has its own block class
     * rather than a DekoBlock.
     */
    public static final Block PLUESCHTIER = registriere(
            "plueschtier",
            PlueschtierBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(0.3f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    // ---- Automaten und Entenangeln ----

    public static final Block GREIFARMAUTOMAT = registriere(
            "greifarmautomat",
            GreifarmBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_MAGENTA)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(GreifarmBlock::licht)
    );

    /**
     * Light comes from BoxautomatBlock::licht, which takes a block state and returns the level.
     * Strength 3.0 is the highest value set in this class.
     */
    public static final Block BOXAUTOMAT = registriere(
            "boxautomat",
            BoxautomatBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(3.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(BoxautomatBlock::licht)
    );

    /**
     * A constant light level of 12, with no item.
     */
    public static final Block GREIFARM_SCHILD = registriereOhneItem(
            "greifarm_schild",
            GreifarmSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .lightLevel(s -> 12)
                    .ignitedByLava()
    );

    /**
     * A plain block with no item, so unlike LOSBUDE_WAND or LIKOER_WAND it is absent from
     * mitItem().
     */
    public static final Block GREIFARM_WAND = registriereOhneItem(
            "greifarm_wand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Item-less with its own class. Without noOcclusion its occlusion stays on.
     */
    public static final Block GREIFARM_RUECKWAND = registriereOhneItem(
            "greifarm_rueckwand",
            GreifarmRueckwandBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Stone sound and no ignitedByLava; it has no item.
     */
    public static final Block ENTENRINNE = registriereOhneItem(
            "entenrinne",
            EntenrinneBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(1.5f)
                    .sound(SoundType.STONE)
                    .noOcclusion()
    );

    /**
     * Its properties match GREIFARM_SCHILD, including the constant light level of 12; only the
     * class and name differ.
     */
    public static final Block ENTENANGELN_SCHILD = registriereOhneItem(
            "entenangeln_schild",
            EntenangelnSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .lightLevel(s -> 12)
                    .ignitedByLava()
    );

    /**
     * A plain item-less block, the same kind as GREIFARM_WAND.
     */
    public static final Block ENTENANGELN_WAND = registriereOhneItem(
            "entenangeln_wand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    // ---- Likoerbude ----

    public static final Block LIKOER_WAND = registriere(
            "likoer_wand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Another stair awning with an oak-plank base state, here in green.
     */
    public static final Block LIKOER_MARKISE = registriere(
            "likoer_markise",
            p -> new StairBlock(Blocks.OAK_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(0.8f)
                    .sound(SoundType.WOOL)
                    .ignitedByLava()
    );

    /**
     * Reuses LosbudenMotivBlock with the same arguments as LOSBUDE_GEWINNE, so it shares that
     * class's behaviour and differs only in name and properties.
     */
    public static final Block LIKOER_THEKE = registriere(
            "likoer_theke",
            p -> new LosbudenMotivBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Its row runs from 1 to 15 on the first and last axes and stops at 15 on the second.
     */
    public static final Block LIKOER_FASS = registriere(
            "likoer_fass",
            p -> new DekoBlock(p, new double[][]{{1, 0, 1, 15, 15, 15}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * No noOcclusion, so neighbouring faces are culled against it like a full block.
     */
    public static final Block LIKOER_REGAL = registriere(
            "likoer_regal",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Item-less, like the other stall signs.
     */
    public static final Block LIKOER_SCHILD = registriereOhneItem(
            "likoer_schild",
            LikoerSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    // ---- Fischbraterei ----

    public static final Block FISCH_WAND = registriere(
            "fisch_wand",
            Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Another stair awning with an oak-plank base state, here in blue.
     */
    public static final Block FISCH_MARKISE = registriere(
            "fisch_markise",
            p -> new StairBlock(Blocks.OAK_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(0.8f)
                    .sound(SoundType.WOOL)
                    .ignitedByLava()
    );

    /**
     * The constructor reference must fit the single-argument Function that registriere takes.
     */
    public static final Block FISCH_THEKE = registriere(
            "fisch_theke",
            FischThekeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * ICE map colour and glass sound, with no lava ignition.
     */
    public static final Block FISCH_VITRINE = registriere(
            "fisch_vitrine",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.ICE)
                    .strength(1.5f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
    );

    /**
     * Metal, not lava-ignitable, with a full row and the flag set to false.
     */
    public static final Block FISCH_FRITTEUSE = registriere(
            "fisch_fritteuse",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
    );

    /**
     * No noOcclusion, so it occludes like a full block.
     */
    public static final Block FISCH_NETZWAND = registriere(
            "fisch_netzwand",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    /**
     * Item-less, so it is absent from mitItem().
     */
    public static final Block FISCH_SCHILD = registriereOhneItem(
            "fisch_schild",
            FischSchildBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    // ---- Likoerbude, Bloecke ohne Item ----

    public static final Block LIKOER_RIESENFLASCHE = registriereOhneItem(
            "likoer_riesenflasche",
            p -> new LosbudenMotivBlock(p, new double[][]{{2, 0, 2, 14, 16, 14}}, false, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(1.0f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .lightLevel(s -> 6)
    );

    /**
     * Its row spans 4 to 16 on the second axis and 0 to 2 on the last, and the flag is true; it
     * has no item.
     */
    public static final Block LIKOER_BEHANG = registriereOhneItem(
            "likoer_behang",
            p -> new LosbudenMotivBlock(p, new double[][]{{0, 4, 0, 16, 16, 2}}, true, 0),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(0.5f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    // ---- Fahrgeschaeft-Licht ----

    public static final Block FAHRGESCHAEFT_LICHT = registriereOhneItem(
            "fahrgeschaeft_licht",
            FahrgeschaeftLichtBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.LIGHT)
    );

    /**
     * Farbige Licht-Varianten: je Farbname ein Block, keiner mit eigenem Block-Item.
     */
    public static final Map<String, Block> FAHRGESCHAEFT_FARBLICHT = farblichter();

    /**
     * Runs once, while FAHRGESCHAEFT_FARBLICHT is assigned, and registers one item-less light
     * block per entry in Bodenschein.FARBNAMEN. For a colour name f the id is fahrgeschaeft_licht_
     * followed by f. An empty FARBNAMEN registers nothing and returns an empty map.
     */
    private static Map<String, Block> farblichter() {
        // LinkedHashMap keeps the order of FARBNAMEN, so iterating the result visits colours in
        // that order.
        Map<String, Block> m = new LinkedHashMap<>();
        // Reading FARBNAMEN loads Bodenschein if it is not loaded yet, so its static setup runs in
        // the middle of this class's registration.
        for (String f : Bodenschein.FARBNAMEN) {
            // ofFullCopy builds fresh properties from the vanilla light block on each pass. A
            // repeated name in FARBNAMEN would produce the same key twice.
            m.put(f, registriereOhneItem(
                    "fahrgeschaeft_licht_" + f,
                    FahrgeschaeftLichtBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.LIGHT)));
        }
        // The map is wrapped read-only, so entries cannot be added or replaced; the blocks
        // themselves are already in the registry.
        return Collections.unmodifiableMap(m);
    }

    /**
     * Builds the key and registers the block exactly as registriere does, but stops there: no item
     * and no MIT_ITEM entry. Any change to how keys are built has to go into both helpers so the
     * ids stay aligned.
     */
    private static Block registriereOhneItem(
            String name,
            Function<BlockBehaviour.Properties, Block> fabrik,
            BlockBehaviour.Properties eigenschaften
    ) {
        // The key is created first because setId stamps it onto the properties before the factory
        // runs.
        ResourceKey<Block> key = ResourceKey.create(
                Registries.BLOCK, Schuetzenfest.id(name));
        // Registry.register returns the value it stored, so the caller gets exactly the instance
        // the factory built.
        return Registry.register(
                BuiltInRegistries.BLOCK, key,
                fabrik.apply(eigenschaften.setId(key)));
    }

    /**
     * Huellblock: unzerstoerbar (Haerte -1 = Bedrock-Niveau), ohne Loot,
     * ersetzbar und nicht erstickend.
     */
    public static final Block FAHRGESCHAEFT_HUELLE = registriereOhneItem(
            "fahrgeschaeft_huelle",
            FahrgeschaeftHuelleBlock::new,
            BlockBehaviour.Properties.of()
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0f, 3_600_000.0f)
                    .replaceable()
                    .isSuffocating((zustand, welt, pos) -> false)
    );

    /**
     * Registers the block, then a BlockItem under the same name, then records the block in
     * MIT_ITEM. The block comes first because the item wraps that instance. For example, the name
     * schiessbude_theke produces a block key and an item key from the same Schuetzenfest.id
     * result, one in each registry.
     */
    private static Block registriere(
            String name,
            Function<BlockBehaviour.Properties, Block> fabrik,
            BlockBehaviour.Properties eigenschaften
    ) {
        // Block braucht seine ID, bevor er gebaut wird.
        ResourceKey<Block> key = ResourceKey.create(
                Registries.BLOCK, Schuetzenfest.id(name));
        // Keeping the returned instance lets the static field and the BlockItem refer to the same
        // object.
        Block block = Registry.register(
                BuiltInRegistries.BLOCK, key,
                fabrik.apply(eigenschaften.setId(key)));

        // A separate key for the item registry; reusing the name keeps block and item ids
        // identical.
        ResourceKey<Item> itemKey = ResourceKey.create(
                Registries.ITEM, Schuetzenfest.id(name));
        // The return value is not kept, so the item is reachable through the registry or the
        // block, not through a field of this class.
        Registry.register(
                BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties()
                        // Item nutzt den Uebersetzungsschluessel des Blocks.
                        .useBlockDescriptionPrefix()
                        .setId(itemKey))
        );

        // Added only after both registrations complete; if either throws, the block never enters
        // MIT_ITEM.
        MIT_ITEM.add(block);
        return block;
    }

    /** Touch-Methode: laedt die Klasse und damit die Registrierung. */
    static void register() {
    }
}
