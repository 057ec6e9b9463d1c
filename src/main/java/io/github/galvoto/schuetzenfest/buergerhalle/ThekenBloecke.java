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

/** Die Einrichtung der Theke in der Halle: Tresen, Pfosten, Bord, Regal, Pokale, Barhocker,
 *  Buffettisch und Stehtisch. Bis auf Buffet- und Stehtisch sind es schlichte [`DekoBlock`]s. */
public final class ThekenBloecke {
    /**
     * ALLE must stay above the block fields so that it exists before the first registriere call
     * during static initialization.
     */
    private static final List<Block> ALLE = new ArrayList<>();

    /** Der gemauerte Tresen mit Platte. */
    public static final Block KLINKERTHEKE = registriere("klinkertheke", p -> new DekoBlock(p, new double[][] {
            {0, 0, 3, 16, 14, 16},   // der Tresen
            {0, 14, 0, 16, 16, 16},  // Platte
    }, false), stein(MapColor.COLOR_RED));

    /** Das Eckstueck des Tresens. */
    public static final Block KLINKERTHEKE_ECKE = registriere("klinkertheke_ecke", p -> new DekoBlock(p, new double[][] {
            {3, 0, 3, 16, 14, 16},   // der Tresen
            {0, 14, 0, 16, 16, 16},  // Platte
    }, false), stein(MapColor.COLOR_RED));

    /** Ein schmaler Pfosten. */
    public static final Block THEKENPFOSTEN = registriere("thekenpfosten", p -> new DekoBlock(p, new double[][] {
            {6, 0, 6, 10, 16, 10},   // der Pfosten
    }, false), holz());

    /** Das Thekenbord. */
    public static final Block THEKENBORD = registriere("thekenbord", p -> new DekoBlock(p, new double[][] {
            {0, 0, 0, 16, 10.5, 16}, // das Bord
            {3, 10.5, 5, 13, 16, 11},
    }, false), holz());

    /** Das Regal an der Wand. */
    public static final Block THEKENREGAL = registriere("thekenregal", p -> new DekoBlock(p, new double[][] {
            {0, 0, 9, 16, 16, 16},
    }, false), holz());

    /** Eine Gruppe Pokale. */
    public static final Block POKALE = registriere("pokale", p -> new DekoBlock(p, new double[][] {
            {1, 0, 4, 15, 13, 12},
    }, false), BlockBehaviour.Properties.of().mapColor(MapColor.GOLD)
            .strength(1.0F).sound(SoundType.METAL).noOcclusion());

    /** Der Barhocker. */
    public static final Block BARHOCKER = registriere("barhocker", p -> new DekoBlock(p, new double[][] {
            {3, 0, 3, 13, 13, 13},   // die Sitzflaeche
            {3, 13, 12, 13, 16, 14},
    }, false), holz());

    /** Der Buffettisch mit wechselndem Motiv. */
    public static final Block BUFFETTISCH = registriere("buffettisch", ThekenBuffettischBlock::new, holz());

    /** Der Stehtisch mit Husse. */
    public static final Block STEHTISCH_HUSSE = registriere("stehtisch_husse", ThekenStehtischBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(1.0F)
                    .sound(SoundType.WOOL).noOcclusion().ignitedByLava());

    private ThekenBloecke() {}

    /**
     * Wood blocks can be ignited by lava. Like all blocks here, they occlude no neighbouring
     * faces.
     */
    private static BlockBehaviour.Properties holz() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                .strength(1.0F).sound(SoundType.WOOD).noOcclusion().ignitedByLava();
    }

    /**
     * Hardness 2 and blast resistance 6. The colour is passed in so other stone pieces can reuse
     * the properties.
     */
    private static BlockBehaviour.Properties stein(final MapColor farbe) {
        return BlockBehaviour.Properties.of().mapColor(farbe)
                .strength(2.0F, 6.0F).sound(SoundType.STONE).noOcclusion();
    }

    /**
     * A read-only view that still shows later additions.
     */
    public static List<Block> alle() { return Collections.unmodifiableList(ALLE); }
    static Block registriere(final String name, final Function<BlockBehaviour.Properties, Block> fabrik,
                             final BlockBehaviour.Properties eigenschaften) {
        return HallenRegistrierung.registriere(ALLE, name, fabrik, eigenschaften);
    }

    /**
     * Empty on purpose: calling it loads the class and so runs the registrations in the static
     * fields.
     */
    static void register() { }
}
