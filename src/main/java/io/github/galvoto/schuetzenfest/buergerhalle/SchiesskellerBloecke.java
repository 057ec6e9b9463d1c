package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Die Blöcke des Schießkellers, unter den Namen aus {@link SchiesskellerIds}: Tische, Gewehrstand,
 * Seilzug, Kugelfang, Laufscheibe, Schiene, Rautenwand, Vereinsband, Deckenleuchte und
 * Waffenschrank.
 */
public final class SchiesskellerBloecke {
    /**
     * ALLE must stay above the block fields, because each registration adds to it while the
     * static fields initialise.
     */
    private static final List<Block> ALLE = new ArrayList<>();

    /** Der nummerierte Schießtisch. */
    public static final Block SCHIESSTISCH = registriere("schiesstisch", SchiesskellerTischBlock::new, holz());

    /** Der Gewehrstand auf dem Tisch: Bodenplatte und Gewehrhalter. */
    public static final Block LUFTGEWEHRSTAND = registriere("luftgewehrstand",
            p -> new SchiesskellerGewehrstandBlock(p, new double[][] {
                    {2, 0, 4, 14, 2, 12},    // Bodenplatte
                    {7, 2, 6, 9, 10, 10},    // Halter
            }), metall());

    /** Der Seilzug zwischen zwei Ständen: Sockel, Säule und Kurbel. */
    public static final Block SCHEIBENZUG = registriere("scheibenzug",
            p -> new SchiesskellerSeilzugBlock(p, new double[][] {
                    {5, 0, 5, 11, 2, 11},    // Sockel
                    {7, 2, 7, 9, 12, 9},     // Säule
                    {6, 9, 3, 10, 13, 7},    // Kurbel
            }), metall());

    /** Der Kugelfang hinter den Scheiben, ein voller Block. */
    public static final Block KUGELFANG = registriere("kugelfang", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(5.0F, 6.0F)
                    .sound(SoundType.METAL));

    /** Die Laufscheibe im Halter; sie fährt am Seilzug vor und zurück. */
    public static final Block SCHEIBENHALTER = registriere("scheibenhalter", SchiesskellerScheibeBlock::new, metall());

    /** Die Schiene unter der Decke, längs der Bahn. */
    public static final Block SCHEIBENSCHIENE = registriere("scheibenschiene",
            p -> new SchiesskellerBahnBlock(p, new double[][] {
                    {7, 13, 0, 9, 16, 16},   // die Schiene
            }), metall());

    /** Die Wand neben den Bahnen, ein voller Block. */
    public static final Block RAUTENWAND = registriere("rautenwand", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(1.5F)
                    .sound(SoundType.WOOD).ignitedByLava());

    /** Das Vereinsband über den Ständen, acht Teile, begehbar. */
    public static final Block VEREINSBAND = registriere("vereinsband", SchiesskellerBandBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.3F)
                    .sound(SoundType.WOOL).noOcclusion().noCollision().ignitedByLava());

    /** Die Deckenleuchte, flach unter der Decke. */
    public static final Block DECKENLEUCHTE = registriere("deckenleuchte",
            p -> new DekoBlock(p, new double[][] {
                    {3, 14, 3, 13, 16, 13},  // die Leuchte
            }, false),
            BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.5F)
                    .sound(SoundType.GLASS).noOcclusion().lightLevel(s -> 15));

    /** Der Waffenschrank an der Wand. */
    public static final Block WAFFENSCHRANK = registriere("waffenschrank",
            p -> new DekoBlock(p, new double[][] {
                    {1, 0, 4, 15, 16, 16},   // der Schrank
            }, false), holz());

    private SchiesskellerBloecke() {
    }

    private static BlockBehaviour.Properties holz() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                .strength(1.5F).sound(SoundType.WOOD).noOcclusion().ignitedByLava();
    }

    /**
     * No occlusion either: the stand parts are small and must not hide their neighbours' faces.
     */
    private static BlockBehaviour.Properties metall() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                .strength(2.0F).sound(SoundType.METAL).noOcclusion();
    }

    /**
     * Read-only view in registration order.
     */
    public static List<Block> alle() {
        return Collections.unmodifiableList(ALLE);
    }

    static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik,
                             BlockBehaviour.Properties eigenschaften) {
        return HallenRegistrierung.registriere(ALLE, name, fabrik, eigenschaften);
    }

    /**
     * Empty on purpose: calling it loads the class, which registers the blocks above.
     */
    static void register() {
    }
}
