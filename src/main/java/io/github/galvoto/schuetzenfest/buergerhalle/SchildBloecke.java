/*
 * Creates the hall's wall-sign blocks as static fields and passes each, with its id, factory and
 * properties, to HallenRegistrierung, which also collects it into one list. The two iron signs
 * share one set of properties, while the wooden bird has its own. Calling the empty register()
 * loads the class and so runs these registrations; alle() then exposes the collected blocks
 * read-only.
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

/** Die Wandschilder der Halle: Hallenschriftzug, Adler und Schuetzenvogel. */
public final class SchildBloecke {
    /**
     * Declared above the block fields so it already exists when their initialisers call
     * registriere; filled in field order.
     */
    private static final List<Block> ALLE = new ArrayList<>();

    /** Der mehrteilige Hallenschriftzug. */
    public static final Block HALLENSCHRIFTZUG = registriere("hallenschriftzug", SchildSchriftzugBlock::new, eisen());

    /** Der Adler an der Wand. */
    public static final Block HALLENADLER = registriere("hallenadler", p -> new DekoBlock(
            p, new double[][] {{0, 0, 12, 16, 16, 16}}, false), eisen());

    /** Der hoelzerne Schuetzenvogel. */
    public static final Block SCHUETZENVOGEL = registriere("schuetzenvogel", p -> new DekoBlock(
            p, new double[][] {{2, 0, 10, 14, 16, 16}}, false), BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(1.5F).sound(SoundType.WOOD).noOcclusion().ignitedByLava());

    /**
     * Black map colour, strength 3 and metal sound; each call builds a fresh Properties object.
     */
    private static BlockBehaviour.Properties eisen() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                .strength(3.0F).sound(SoundType.METAL).noOcclusion();
    }

    private SchildBloecke() {}

    /**
     * A read-only view of the live list, not a copy.
     */
    public static List<Block> alle() { return Collections.unmodifiableList(ALLE); }
    static Block registriere(final String name, final Function<BlockBehaviour.Properties, Block> fabrik,
                             final BlockBehaviour.Properties eigenschaften) {
        return HallenRegistrierung.registriere(ALLE, name, fabrik, eigenschaften);
    }

    /**
     * Has no body; calling it only triggers the static initialisation above.
     */
    static void register() { }
}
