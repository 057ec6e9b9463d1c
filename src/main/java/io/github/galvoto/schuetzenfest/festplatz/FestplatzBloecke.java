/*
 * Registers each festival-ground block with the game's block registry as a static field, and most
 * of them also get a matching BlockItem. Each field calls registriere. That builds a resource key
 * from the name, stores the key on a fresh properties object and lets the factory build the block.
 * It then registers the block and, when asked, also registers an item under the same name and
 * records the block in MIT_ITEM. All of this runs during static initialisation, in declaration
 * order, the first time the class is touched, for example through register() or mitItem(). Fields
 * that are built from another block's state must come after that block.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.rauchen.ZigarettenautomatBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Alle Bloecke des Festplatzes.
 */
public final class FestplatzBloecke {

    /**
     * Must stay above every block field, because static fields initialise in textual order and
     * registriere adds to this list. Declared lower, it would still be null during the first
     * registration and class loading would fail with a NullPointerException. It holds only blocks
     * registered with mitItem true, in registration order.
     */
    private static final List<Block> MIT_ITEM = new ArrayList<>();
    /**
     * One box of six values spanning 0 to 16 on every axis. The same array object is passed to
     * every block below that uses VOLL, so it must not be changed in place; like MIT_ITEM, it has
     * to be declared before its first use in WC_WAND.
     */
    private static final double[][] VOLL = {{0, 0, 0, 16, 16, 16}};

    /**
     * Allows no instances; the class serves only through its static fields.
     */
    private FestplatzBloecke() {
    }

    /** Alle Bloecke mit BlockItem. */
    public static List<Block> mitItem() {
        // Returns a read-only view, so callers cannot add or remove entries. Calling this static
        // method first initialises the class, so every block field is already registered when the
        // view is handed out. METERBRETT and IMBISS_SCHILD pass false and are therefore absent.
        return Collections.unmodifiableList(MIT_ITEM);
    }

    // -- Plane ---------------------------------------------------------------

    public static final Block ZELTPLANE = registriere("zeltplane", ZeltplanenLicht.Plane::new, lichtPlane(MapColor.SNOW), true);
    /**
     * Differs from ZELTPLANE only in map colour; both use the light plane properties without
     * occlusion.
     */
    public static final Block ZELTPLANE_GRUEN = registriere("zeltplane_gruen", ZeltplanenLicht.Plane::new, lichtPlane(MapColor.COLOR_GREEN), true);
    /**
     * The roof is built from ZELTPLANE's default state, so ZELTPLANE must be declared above it. If
     * it were moved below, it would still be null here and the lambda would throw during class
     * initialisation.
     */
    public static final Block ZELTDACH = registriere("zeltdach", p -> new ZeltplanenLicht.Dach(
            ZELTPLANE.defaultBlockState(), p), lichtPlane(MapColor.SNOW), true);
    /**
     * Follows the same ordering rule as ZELTDACH, but depends on ZELTPLANE_GRUEN.
     */
    public static final Block ZELTDACH_GRUEN = registriere("zeltdach_gruen", p -> new ZeltplanenLicht.Dach(
            ZELTPLANE_GRUEN.defaultBlockState(), p), lichtPlane(MapColor.COLOR_GREEN), true);
    /**
     * The shape is a single post, 4 units wide on x and z (6 to 10), running through the full
     * height 0 to 16.
     */
    public static final Block ZELTSTUETZE = registriere("zeltstuetze",
            p -> new FormBlock(p, new double[][]{{6, 0, 6, 10, 16, 10}}, false), holz().noOcclusion(), true);
    /**
     * plane() with noOcclusion chained on gives the same settings as lichtPlane(MapColor.SNOW).
     */
    public static final Block ZELT_SEITENWAND = registriere("zelt_seitenwand", SeitenwandBlock::new, plane(MapColor.SNOW).noOcclusion(), true);

    // -- Buehne und Garnituren -----------------------------------------------

    public static final Block BUEHNENPODEST = registriere("buehnenpodest", Block::new, holz(), true);
    /**
     * Three boxes: a tabletop from height 13 to 15, and below it two legs at x 1 to 3 and 13 to
     * 15.
     */
    public static final Block BIERZELTGARNITUR = registriere("bierzeltgarnitur",
            p -> new DekoBlock(p, new double[][]{{0, 13, 3, 16, 15, 13}, {1, 0, 4, 3, 13, 12}, {13, 0, 4, 15, 13, 12}}, false),
            holz().noOcclusion(), true);
    /**
     * Uses the same layout as the garnitur but lower: a seat from 7 to 9 on two legs 7 high.
     */
    public static final Block BIERBANK = registriere("bierbank",
            p -> new DekoBlock(p, new double[][]{{0, 7, 5, 16, 9, 11}, {1, 0, 6, 3, 7, 10}, {13, 0, 6, 15, 7, 10}}, false),
            holz().noOcclusion(), true);
    /**
     * Three boxes: a top plate from 15 to 16, a post 2 wide from 1 to 15, and a foot plate 1 unit
     * high at 4 to 12.
     */
    public static final Block STEHTISCH = registriere("stehtisch",
            p -> new FormBlock(p, new double[][]{
                    {1, 15, 1, 15, 16, 15}, {7, 1, 7, 9, 15, 9}, {4, 0, 4, 12, 1, 12}
            }, false), holz().noOcclusion(), true);
    /**
     * noCollision lets entities walk through, and strength 0.2 makes it break almost at once.
     */
    public static final Block ZELTKRANZ = registriere("zeltkranz",
            p -> new FormBlock(p, new double[][]{{2, 6, 2, 14, 10, 14}}, true),
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2f)
                    .sound(SoundType.GRASS).noOcclusion().noCollision(), true);
    /**
     * The shape is a strip one unit deep (7.5 to 8.5) running the full width across the upper
     * part, from 9 to 16.
     */
    public static final Block WIMPELKETTE = registriere("wimpelkette",
            p -> new KettenBlock(p, new double[][]{{0, 9, 7.5, 16, 16, 8.5}}, new double[]{9, 16}),
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.1f)
                    .sound(SoundType.WOOL).noOcclusion().noCollision(), true);

    // -- Bierstand ------------------------------------------------------------

    public static final Block GETRAENKEFASS = registriere("getraenkefass", GetraenkefassBlock::new, holz().strength(2.5f), true);
    public static final Block ZAPFANLAGE = registriere("zapfanlage", ZapfanlageBlock::new, metall(), true);

    /** Das Meterbrett, ohne BlockItem. */
    public static final Block METERBRETT = registriere("meterbrett_block", MeterbrettBlock::new,
            holz().strength(0.5f).noOcclusion(), false);

    // -- Imbiss ---------------------------------------------------------------

    public static final Block SCHWENKGRILL = registriere("schwenkgrill", SchwenkgrillBlock::new,
            metall().lightLevel(s -> s.getValue(GarBlock.GARGUT) == Gargut.LEER ? 3 : 7), true);
    public static final Block FRITTEUSE = registriere("fritteuse", FritteuseBlock::new, metall(), true);
    /**
     * strength(2.0f) replaces the 3.0 set by metall(), because the builder keeps the last value
     * given.
     */
    public static final Block WAGENRAD = registriere("wagenrad",
            p -> new DekoBlock(p, new double[][]{{1, 0, 5, 15, 16, 11}}, false), metall().strength(2.0f), true);
    public static final Block DEICHSEL = registriere("deichsel",
            p -> new DekoBlock(p, new double[][]{{6, 5, 0, 10, 9, 16}, {5, 0, 1, 11, 5, 6}}, false),
            metall().strength(2.0f), true);
    /**
     * Only a slab from 13 to 16 at the top is shaped, and the constant light level 13 applies to
     * every state.
     */
    public static final Block VERKAUFSKLAPPE = registriere("verkaufsklappe",
            p -> new DekoBlock(p, new double[][]{{0, 13, 0, 16, 16, 16}}, false),
            holz().noOcclusion().lightLevel(s -> 13), true);
    public static final Block SCHINDELN = registriere("schindeln", Block::new, holz().strength(1.5f), true);
    /**
     * StairBlock takes SCHINDELN's default state as its base, so SCHINDELN must stay declared on
     * the line above.
     */
    public static final Block SCHINDELDACH = registriere("schindeldach",
            p -> new StairBlock(SCHINDELN.defaultBlockState(), p), holz().strength(1.5f), true);
    /**
     * The same panel (x 1 to 15, height 0 to 15, z 5 to 9) with light 12 recurs for the beer, WC
     * and cocktail signs. Each call builds its own array and properties.
     */
    public static final Block LEUCHTSCHILD_IMBISS = registriere("leuchtschild_imbiss",
            p -> new DekoBlock(p, new double[][]{{1, 0, 5, 15, 15, 9}}, false),
            metall().strength(1.0f).lightLevel(s -> 12), true);
    public static final Block LEUCHTSCHILD_BIER = registriere("leuchtschild_bier",
            p -> new DekoBlock(p, new double[][]{{1, 0, 5, 15, 15, 9}}, false),
            metall().strength(1.0f).lightLevel(s -> 12), true);
    public static final Block IMBISS_THEKE = registriere("imbiss_theke",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 15, 16}}, false),
            holz().noOcclusion(), true);
    public static final Block SPEISEKARTE = registriere("speisekarte", SpeisekarteBlock::new,
            holz().noOcclusion(), true);

    // -- Toilette und WC -----------------------------------------------------

    public static final Block ABZUGSROHR = registriere("abzugsrohr", AbzugsrohrBlock::new, metall(), true);
    /**
     * Uses ToiletteBlock's properties-only constructor, while WC_URINAL further down passes its
     * own shapes.
     */
    public static final Block TOILETTE = registriere("toilette", ToiletteBlock::new,
            metall().strength(1.5f).noOcclusion(), true);
    public static final Block WC_SCHILD_DAMEN = registriere("wc_schild_damen",
            p -> new DekoBlock(p, new double[][]{{0, 0, 2, 16, 16, 16}, {2, 2, 0, 14, 14, 2}}, false),
            holz().noOcclusion(), true);
    public static final Block WC_SCHILD_HERREN = registriere("wc_schild_herren",
            p -> new DekoBlock(p, new double[][]{{0, 0, 2, 16, 16, 16}, {2, 2, 0, 14, 14, 2}}, false),
            holz().noOcclusion(), true);
    public static final Block LEUCHTSCHILD_WC = registriere("leuchtschild_wc",
            p -> new DekoBlock(p, new double[][]{{1, 0, 5, 15, 15, 9}}, false),
            metall().strength(1.0f).lightLevel(s -> 12), true);

    /**
     * From here on, the WC shell pieces share VOLL and differ only in properties, such as light 6
     * on the window and 8 on the sign walls.
     */
    public static final Block WC_WAND = registriere("wc_wand",
            p -> new DekoBlock(p, VOLL, false), holz(), true);
    /**
     * Plain Block with alu(), which keeps occlusion, unlike the metall() blocks.
     */
    public static final Block WC_ECKE = registriere("wc_ecke", Block::new, alu(), true);
    public static final Block WC_FENSTER = registriere("wc_fenster",
            p -> new DekoBlock(p, VOLL, false), holz().lightLevel(s -> 6), true);
    public static final Block WC_SCHILDWAND_DAMEN = registriere("wc_schildwand_damen",
            p -> new DekoBlock(p, VOLL, false), holz().lightLevel(s -> 8), true);
    public static final Block WC_SCHILDWAND_HERREN = registriere("wc_schildwand_herren",
            p -> new DekoBlock(p, VOLL, false), holz().lightLevel(s -> 8), true);
    public static final Block WC_WEGWEISER = registriere("wc_wegweiser",
            p -> new DekoBlock(p, VOLL, false), holz().lightLevel(s -> 8), true);
    public static final Block WC_SERVICEKLAPPE = registriere("wc_serviceklappe",
            p -> new DekoBlock(p, VOLL, false), holz(), true);
    public static final Block WC_DACHBLENDE = registriere("wc_dachblende",
            p -> new DekoBlock(p, VOLL, false), alu().lightLevel(s -> 6), true);
    public static final Block WC_DACH = registriere("wc_dach", Block::new, alu(), true);
    /**
     * A low box 7 high, inset 3 units on every side.
     */
    public static final Block WC_DACHLUEFTER = registriere("wc_dachluefter",
            p -> new DekoBlock(p, new double[][]{{3, 0, 3, 13, 7, 13}}, false),
            metall().strength(2.0f), true);
    public static final Block WC_FAHRGESTELL = registriere("wc_fahrgestell",
            p -> new DekoBlock(p, VOLL, false), alu(), true);
    /**
     * A top plate from 11 to 16, a post 4 wide below it, and a foot plate one unit high that
     * overlaps the post's base.
     */
    public static final Block WC_STUETZE = registriere("wc_stuetze",
            p -> new DekoBlock(p, new double[][]{{0, 11, 0, 16, 16, 16}, {6, 0, 6, 10, 11, 10},
                    {4, 0, 4, 12, 1, 12}}, false), metall().strength(2.0f), true);
    public static final Block WC_BODEN = registriere("wc_boden", Block::new,
            fliesen(MapColor.COLOR_LIGHT_GRAY), true);
    /**
     * Two steps: a box 8 high on the z 0 to 8 side and a full-height box on z 8 to 16.
     */
    public static final Block WC_TREPPE = registriere("wc_treppe",
            p -> new DekoBlock(p, new double[][]{{1, 0, 0, 15, 8, 8}, {1, 0, 8, 15, 16, 16}}, false),
            metall().strength(2.0f).lightLevel(s -> 5), true);
    /**
     * Two thin rails, 2 by 2 in cross-section and full height, near the z 1 and z 13 edges.
     */
    public static final Block WC_GELAENDER = registriere("wc_gelaender",
            p -> new DekoBlock(p, new double[][]{{7, 0, 1, 9, 16, 3}, {7, 0, 13, 9, 16, 15}}, false),
            metall().strength(2.0f), true);
    public static final Block WC_VORDACH = registriere("wc_vordach",
            p -> new DekoBlock(p, new double[][]{{0, 12, 4, 16, 16, 16}}, false),
            metall().strength(1.5f).lightLevel(s -> 14), true);
    public static final Block WC_INNENWAND = registriere("wc_innenwand", Block::new, fliesen(MapColor.QUARTZ), true);
    public static final Block WC_KABINENWAND = registriere("wc_kabinenwand",
            p -> new DekoBlock(p, new double[][]{{7, 0, 0, 9, 16, 16}}, false),
            holz().noOcclusion(), true);

    public static final Block WC_WASCHTISCH = registriere("wc_waschtisch",
            p -> new WcGeraetBlock(p, new double[][]{{1, 0, 5, 15, 14, 16}},
                    "meldung.schuetzenfest.wc.haende_gewaschen", SoundEvents.BUCKET_FILL),
            metall().strength(1.5f), true);
    public static final Block WC_SPIEGEL = registriere("wc_spiegel",
            p -> new DekoBlock(p, new double[][]{{1, 1, 14, 15, 15, 16}}, false),
            metall().strength(1.0f).lightLevel(s -> 10), true);
    /**
     * Built with ToiletteBlock's two-argument constructor: a bowl box plus a second box along the
     * x 15 to 16 edge.
     */
    public static final Block WC_URINAL = registriere("wc_urinal",
            p -> new ToiletteBlock(p, new double[][]{{4, 2, 9, 12, 16, 16}, {15, 3, 3, 16, 16, 16}}),
            metall().strength(1.5f), true);
    public static final Block WC_HAENDETROCKNER = registriere("wc_haendetrockner",
            p -> new WcGeraetBlock(p, new double[][]{{4, 3, 11, 12, 12, 16}},
                    "meldung.schuetzenfest.wc.haende_trocken", SoundEvents.FIRE_EXTINGUISH),
            metall().strength(1.5f), true);
    public static final Block WC_PAPIERKORB = registriere("wc_papierkorb",
            p -> new DekoBlock(p, new double[][]{{4, 0, 4, 12, 11, 12}}, false),
            metall().strength(1.5f), true);
    /**
     * Only a thin plate from 15 to 16, at the top of the block space, with the highest light
     * level, 15.
     */
    public static final Block WC_DECKENLEUCHTE = registriere("wc_deckenleuchte",
            p -> new DekoBlock(p, new double[][]{{2, 15, 2, 14, 16, 14}}, true),
            metall().strength(1.0f).lightLevel(s -> 15), true);

    // -- Cocktailstand ----------------------------------------------------------

    public static final Block LEUCHTSCHILD_COCKTAIL = registriere("leuchtschild_cocktail",
            p -> new DekoBlock(p, new double[][]{{1, 0, 5, 15, 15, 9}}, false),
            metall().strength(1.0f).lightLevel(s -> 12), true);
    public static final Block COCKTAIL_THEKE = registriere("cocktail_theke",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 15, 16}}, false),
            holz().noOcclusion(), true);
    /**
     * Writes out the full 0 to 16 box instead of using VOLL, so this block gets its own array.
     */
    public static final Block COCKTAIL_REGAL = registriere("cocktail_regal",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            holz().noOcclusion().lightLevel(s -> 8), true);

    // -- Imbiss-Ausstattung --------------------------------------------------------

    /** Ohne BlockItem. */
    public static final Block IMBISS_SCHILD = registriere("imbiss_schild", ImbissSchildBlock::new,
            holz().strength(1.0f).noOcclusion().lightLevel(s -> 10), false);
    public static final Block IMBISS_POMMESWANNE = registriere("imbiss_pommeswanne",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 15, 16}}, false),
            metall().lightLevel(s -> 8), true);
    public static final Block IMBISS_WURSTVITRINE = registriere("imbiss_wurstvitrine",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            metall().sound(SoundType.GLASS).lightLevel(s -> 6), true);
    public static final Block IMBISS_HOLZKOHLEGRILL = registriere("imbiss_holzkohlegrill",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 16, 16}}, false),
            metall().lightLevel(s -> 10), true);
    public static final Block IMBISS_SAUCENBAR = registriere("imbiss_saucenbar",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 15, 16}}, false), metall(), true);
    /**
     * Shaped only from height 9 upward, which leaves the lower part of the block space open.
     */
    public static final Block IMBISS_ABZUGSHAUBE = registriere("imbiss_abzugshaube",
            p -> new DekoBlock(p, new double[][]{{0, 9, 0, 16, 16, 16}}, false),
            metall().lightLevel(s -> 7), true);
    public static final Block IMBISS_KUEHLSCHRANK = registriere("imbiss_kuehlschrank",
            p -> new DekoBlock(p, new double[][]{{0, 0, 1, 16, 16, 16}}, false),
            metall().lightLevel(s -> 5), true);
    public static final Block IMBISS_WANDREGAL = registriere("imbiss_wandregal",
            p -> new DekoBlock(p, new double[][]{{0, 0, 9, 16, 16, 16}}, false), holz().noOcclusion(), true);
    public static final Block IMBISS_ARBEITSPLATTE = registriere("imbiss_arbeitsplatte",
            p -> new DekoBlock(p, new double[][]{{0, 0, 0, 16, 15, 16}}, false), metall(), true);
    public static final Block IMBISS_BILDTAFEL = registriere("imbiss_bildtafel", ImbissBildtafelBlock::new,
            holz().noOcclusion().lightLevel(s -> 8), true);

    // -- Raucherecke -------------------------------------------------------------

    public static final Block ZIGARETTENAUTOMAT = registriere("zigarettenautomat", ZigarettenautomatBlock::new,
            metall(), true);
    /**
     * A barrel from 3 to 13 up to height 14, capped by a wider plate from 14 to 16.
     */
    public static final Block STEHTISCH_FASS = registriere("stehtisch_fass",
            p -> new DekoBlock(p, new double[][]{{3, 0, 3, 13, 14, 13}, {1, 14, 1, 15, 16, 15}}, false),
            holz().noOcclusion(), true);

    // -- Absperrungen und Sonstiges ----------------------------------------------

    public static final Block BAUZAUN = registriere("bauzaun",
            p -> new DekoBlock(p, new double[][]{{0, 0, 7, 16, 32, 9}}, false), metall().strength(2.0f), true);
    /**
     * Heights of 24 here and 32 in BAUZAUN go past the 16 that VOLL spans, so the boxes reach into
     * the space above: half a block higher here and a full block for BAUZAUN.
     */
    public static final Block ABSPERRGITTER = registriere("absperrgitter",
            p -> new DekoBlock(p, new double[][]{{0, 0, 7, 16, 24, 9}}, false), metall().strength(1.5f), true);
    /**
     * Uses its own properties rather than a helper, combining a green map colour with wood sound
     * and no occlusion.
     */
    public static final Block MUELLTONNE = registriere("muelltonne", MuelltonneBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                    .strength(1.0f).sound(SoundType.WOOD).noOcclusion(), true);

    /**
     * A low base 2.5 high, plus a pole 1.5 by 2 wide rising from 2.5 to 32, one block above its
     * own space.
     */
    public static final Block FAHNENSTAENDER = registriere("fahnenstaender",
            p -> new DekoBlock(p, new double[][]{{0, 0, 5, 6, 2.5, 11}, {2, 2.5, 7, 3.5, 32, 9}}, false),
            metall().strength(1.0f), true);

    // -- Bierkaesten ---------------------------------------------------------------

    public static final List<Block> BIERKAESTEN = FestplatzIds.BIERKAESTEN.stream()
            .map(name -> registriere(name, BierkastenBlock::new, kunststoff(), true))
            .toList();

    // -- Eigenschaften -------------------------------------------------------------

    private static BlockBehaviour.Properties plane(MapColor farbe) {
        // Every helper call starts from a new Properties object, so settings that one field chains
        // onto plane(), holz() or the others never leak into another field.
        return BlockBehaviour.Properties.of().mapColor(farbe).strength(0.8f)
                .sound(SoundType.WOOL).ignitedByLava();
    }

    private static BlockBehaviour.Properties lichtPlane(MapColor farbe) {
        // Same as plane() with occlusion turned off, as used by the tent planes and tent roofs.
        return plane(farbe).noOcclusion();
    }

    /**
     * Strength 2.0 is only the default; callers such as GETRAENKEFASS (2.5) or SCHINDELN (1.5)
     * replace it by chaining another strength.
     */
    private static BlockBehaviour.Properties holz() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f)
                .sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Same map colour, strength and sound as metall(), but without noOcclusion. It is used for the
     * full-cube WC parts such as WC_ECKE and WC_DACH.
     */
    private static BlockBehaviour.Properties alu() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f).sound(SoundType.METAL);
    }

    /**
     * Used for each block in BIERKAESTEN, one per name in FestplatzIds.BIERKAESTEN, each with an
     * item.
     */
    private static BlockBehaviour.Properties kunststoff() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.8f)
                .sound(SoundType.BAMBOO_WOOD).noOcclusion();
    }

    private static BlockBehaviour.Properties fliesen(MapColor farbe) {
        // Callers choose the map colour: light grey for WC_BODEN and quartz for WC_INNENWAND.
        return BlockBehaviour.Properties.of().mapColor(farbe).strength(1.5f).sound(SoundType.STONE);
    }

    private static BlockBehaviour.Properties metall() {
        // The metal base with noOcclusion; callers raise or lower strength and add light levels on
        // top.
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f)
                .sound(SoundType.METAL).noOcclusion();
    }

    private static Block registriere(String name,
            Function<BlockBehaviour.Properties, Block> fabrik,
            BlockBehaviour.Properties eigenschaften, boolean mitItem) {
        // The same name supplies both the block key here and the item key below.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        // setId has to run before fabrik.apply because the block constructor reads the id from the
        // properties. Registering an existing name again is refused by the registry, so every name
        // passed in must be distinct.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key, fabrik.apply(eigenschaften.setId(key)));
        if (mitItem) {
            // Shares the block's name, so block and item carry the same id in their separate
            // registries.
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
            // useBlockDescriptionPrefix makes the item use the block's translation key instead of
            // an item key.
            Registry.register(BuiltInRegistries.ITEM, itemKey,
                    new BlockItem(block, new Item.Properties()
                            .useBlockDescriptionPrefix().setId(itemKey)));
            // Added only after the item registration succeeds, so a failure there also leaves the
            // block out of MIT_ITEM.
            MIT_ITEM.add(block);
        }
        return block;
    }

    /**
     * Has no body: calling it forces the class to initialise, which runs every registriere call
     * above in declaration order. Further calls do nothing more, since a class initialises once.
     */
    static void register() {
    }
}
