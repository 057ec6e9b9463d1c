/*
 * Registers the hall furnishings through HallenRegistrierung in declaration order and collects
 * them in ALLE. Most entries are DekoBlock instances built by deko from one six-value box and a
 * begehbar flag, while the railing and the picture use their own block classes. The flag is true
 * exactly for the three entries whose properties also call noCollision: emergency exit, curtain
 * and wheelchair sign. Light comes from constant lightLevel lambdas, 12 for the wall light and 4
 * for the exit sign.
 */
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
 * Einrichtung und Ausstattung der Schützenhalle als Deko-Kisten: Heizkörper,
 * Wandleuchte, Königsvitrine, Emporengeländer, Feuerlöscher,
 * Notausgang (leuchtend), Vorhang (begehbar), Wandbild (blättert die Motive
 * durch), Haltegriff, Rollstuhlschild und Händetrockner.
 */
public final class EinrichtungBloecke {
    /**
     * Must stay above the first block field, because registriere appends to it during static
     * initialization.
     */
    private static final List<Block> ALLE = new ArrayList<>();

    /**
     * Every shape array in this class, and the picture's, has 16.0 as its sixth value.
     */
    public static final Block HEIZKOERPER = registriere("heizkoerper",
        p -> deko(p, false, new double[]{0.5, 1.0, 12.0, 16.0, 12.0, 16.0}),
        metall(MapColor.SNOW));
    /**
     * The lambda ignores the state, so the lamp always emits light level 12.
     */
    public static final Block WANDLEUCHTE = registriere("wandleuchte",
        p -> deko(p, false, new double[]{5.5, 5.0, 10.5, 10.5, 13.0, 16.0}),
        BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.5F)
            .sound(SoundType.GLASS).noOcclusion().lightLevel(s -> 12));
    /**
     * The box spans 0 to 16 on all six values, the full block space, while noOcclusion keeps the
     * faces of neighbouring blocks rendered behind the glass.
     */
    public static final Block KOENIGSVITRINE = registriere("koenigsvitrine",
        p -> deko(p, false, new double[]{0.0, 0.0, 0.0, 16.0, 16.0, 16.0}),
        BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5F)
            .sound(SoundType.GLASS).noOcclusion());
    /**
     * Uses an iron-bar subclass instead of DekoBlock, so it connects to neighbouring blocks like a
     * pane.
     */
    public static final Block EMPORENGELAENDER = registriere("emporengelaender",
        EinrichtungGelaenderBlock::new, metall(MapColor.SNOW));
    public static final Block FEUERLOESCHER = registriere("feuerloescher",
        p -> deko(p, false, new double[]{5.5, 1.0, 11.0, 11.5, 13.5, 16.0}),
        metall(MapColor.COLOR_RED));
    /**
     * Walk-through through both the begehbar flag and noCollision, with a faint constant light of
     * 4.
     */
    public static final Block NOTAUSGANG = registriere("notausgang",
        p -> deko(p, true, new double[]{1.0, 6.0, 14.5, 15.0, 13.0, 16.0}),
        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.5F)
            .sound(SoundType.METAL).noOcclusion().noCollision().lightLevel(s -> 4));
    /**
     * Walk-through curtain that lava can set on fire.
     */
    public static final Block VORHANG = registriere("vorhang",
        p -> deko(p, true, new double[]{0.0, 0.0, 12.5, 16.0, 16.0, 16.0}),
        BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.3F)
            .sound(SoundType.WOOL).noOcclusion().noCollision().ignitedByLava());
    /**
     * Own block class, which adds a state property for three motifs switched by right-click.
     */
    public static final Block WANDBILD = registriere("wandbild",
        EinrichtungWandbildBlock::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(0.5F)
            .sound(SoundType.WOOD).noOcclusion().ignitedByLava());
    public static final Block HALTEGRIFF = registriere("haltegriff",
        p -> deko(p, false, new double[]{5.5, 4.0, 2.0, 10.5, 13.0, 16.0}),
        metall(MapColor.SNOW));
    /**
     * Like the exit sign, this is passable, but it gives off no light.
     */
    public static final Block ROLLSTUHLSCHILD = registriere("rollstuhlschild",
        p -> deko(p, true, new double[]{4.0, 6.0, 15.25, 12.0, 14.0, 16.0}),
        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.5F)
            .sound(SoundType.METAL).noOcclusion().noCollision());
    public static final Block HAENDETROCKNER = registriere("haendetrockner",
        p -> deko(p, false, new double[]{3.5, 5.0, 11.0, 12.5, 14.0, 16.0}),
        metall(MapColor.SNOW));

    /**
     * Wraps the single box in the two-dimensional array DekoBlock expects and passes begehbar
     * unchanged; each call creates a separate block instance.
     */
    private static Block deko(BlockBehaviour.Properties p, boolean begehbar, double[] form) {
        return new DekoBlock(p, new double[][]{form}, begehbar);
    }

    /**
     * Returns fresh properties on each call for the same reason as in BauBloecke: registration
     * calls setId on them.
     */
    private static BlockBehaviour.Properties metall(MapColor farbe) {
        return BlockBehaviour.Properties.of().mapColor(farbe).strength(1.0F)
            .sound(SoundType.METAL).noOcclusion();
    }

    private EinrichtungBloecke() {
    }

    /**
     * Read-only view of the registered furnishings in declaration order.
     */
    public static List<Block> alle() {
        return Collections.unmodifiableList(ALLE);
    }

    static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik,
                             BlockBehaviour.Properties eigenschaften) {
        return HallenRegistrierung.registriere(ALLE, name, fabrik, eigenschaften);
    }

    /**
     * Empty; calling it only triggers the static registrations of this class.
     */
    static void register() {
    }
}
