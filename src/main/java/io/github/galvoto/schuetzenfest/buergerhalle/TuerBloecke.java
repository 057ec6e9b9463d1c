/*
 * Creates the hall's three doors, a glass pane wall and a rotatable frame wood as static
 * constants. Each is passed, together with the shared ALLE list, to
 * HallenRegistrierung.registriere while the class initialises. Calling the empty register() is
 * enough to load the class and run these initialisers, and alle() then exposes the list read-only.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/** Bürgerhallen-Türen und das Glas. */
public final class TuerBloecke {
    /**
     * This must stay above the block fields, because static initialisers run top to bottom and a
     * later declaration would still be null when tuer() and registriere() hand it over.
     */
    private static final List<Block> ALLE = new ArrayList<>();

    /**
     * The three doors differ only in name and map colour; they share the oak block set type,
     * hardness 3.0 and no occlusion.
     */
    public static final Block GLASTUER = tuer("glastuer", MapColor.WOOD);
    public static final Block HOLZTUER = tuer("holztuer", MapColor.SAND);
    public static final Block WEISSE_TUER = tuer("weisse_tuer", MapColor.SNOW);
    /**
     * A pane-style block without occlusion, so faces behind it still render.
     */
    public static final Block GLASWAND = registriere(
            "glaswand",
            IronBarsBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.HAT)
                    .strength(0.6F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
    );
    /**
     * RotatedPillarBlock gives the frame wood an axis property, which Bauteile.achse() can set.
     */
    public static final Block RAHMENHOLZ = registriere(
            "rahmenholz",
            RotatedPillarBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
    );

    private TuerBloecke() {
    }

    public static List<Block> alle() {
        // This is a view, not a copy: it reflects entries added later but throws on any attempt to
        // change it.
        return Collections.unmodifiableList(ALLE);
    }

    static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik, BlockBehaviour.Properties eigenschaften) {
        return HallenRegistrierung.registriere(ALLE, name, fabrik, eigenschaften);
    }

    private static Block tuer(String name, MapColor farbe) {
        // Unlike registriere(), this passes DoubleHighBlockItem::new as a further argument, the
        // item type that places a two-block-tall door.
        return HallenRegistrierung.registriere(
                ALLE,
                name,
                p -> new DoorBlock(BlockSetType.OAK, p),
                BlockBehaviour.Properties.of()
                        .mapColor(farbe)
                        .instrument(NoteBlockInstrument.BASS)
                        .strength(3.0F)
                        .noOcclusion()
                        .ignitedByLava(),
                DoubleHighBlockItem::new
        );
    }

    /**
     * The method has no body; calling it only forces the static fields above to initialise if they
     * have not yet.
     */
    static void register() {
    }
}
