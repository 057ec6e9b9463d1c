package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.SchiesskellerBahnBlock;
import io.github.galvoto.schuetzenfest.festplatz.ZeltplanenLicht;
import io.github.galvoto.schuetzenfest.vogelschuss.block.FahnenmastBlock;
import io.github.galvoto.schuetzenfest.vogelschuss.block.GittermastBlock;
import io.github.galvoto.schuetzenfest.vogelschuss.block.KugelfangkastenBlock;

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
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Registriert die Blöcke des Schießstands, jeden mit seinem Block-Item: Gewehrauflage,
 * Kugelfangkasten, Gittermast, Sicherheitszaun, Stoffdach und Fahnenmast.
 */
public final class ModBloecke {
    /**
     * Must stay above the block fields: they register in declaration order and add to this list.
     */
    private static final List<Block> ALLE = new ArrayList<>();

    /**
     * Die Gewehrauflage: Fuß, Pfosten und die Auflage für den Lauf. Sie blickt zum Kasten, der
     * Schütze steht einen Block dahinter; darum blickt sie beim Setzen wie der Setzende.
     */
    public static final Block GEWEHRAUFLAGE = register("gewehrauflage",
            p -> new SchiesskellerBahnBlock(p, new double[][]{
                    {4, 0, 4, 12, 2, 12},   // Fuß
                    {7, 2, 7, 9, 13, 9},    // Pfosten
                    {5, 13, 2, 11, 15, 14}, // Auflage, längs der Schussrichtung
            }),
            holz().noOcclusion());

    /** Der Kugelfangkasten; die obere Hälfte setzt der Block selbst. */
    public static final Block KUGELFANGKASTEN = register("kugelfangkasten",
            KugelfangkastenBlock::new, holz().noOcclusion());

    /** Ein Segment des Gittermasts, der den Kasten trägt. */
    public static final Block GITTERMAST_SEGMENT = register("gittermast_segment",
            GittermastBlock::new, metall());

    /** Der Zaun um den Mastfuß und neben der Auflage; verbindet sich wie ein Holzzaun. */
    public static final Block SICHERHEITSZAUN = register("sicherheitszaun",
            FenceBlock::new, holz());

    /** Das Stoffdach über dem Schützenplatz, aus Zeltplane. */
    public static final Block SCHUETZENSTAND_DACH = register("schuetzenstand_dach",
            ZeltplanenLicht.Plane::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.8f)
                    .sound(SoundType.WOOL).noOcclusion().ignitedByLava());

    /** Der Fahnenmast für die Vereinsfahne. */
    public static final Block FAHNENMAST = register("fahnenmast",
            FahnenmastBlock::new, metall());

    private ModBloecke() {
    }

    /** Alle Blöcke in Registrierungsreihenfolge, nicht veränderbar. */
    public static List<Block> alle() {
        return Collections.unmodifiableList(ALLE);
    }

    private static BlockBehaviour.Properties holz() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f)
                .sound(SoundType.WOOD).ignitedByLava();
    }

    /** Without occlusion, so the faces behind the thin mast parts are still drawn. */
    private static BlockBehaviour.Properties metall() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f)
                .sound(SoundType.METAL).noOcclusion();
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> fabrik,
                                  BlockBehaviour.Properties eigenschaften) {
        // The key goes onto the properties before the factory runs, so the block is built with
        // its id.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        Block block = Registry.register(BuiltInRegistries.BLOCK, key, fabrik.apply(eigenschaften.setId(key)));
        // Block and item share the name; the item takes its name from the block.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
        ALLE.add(block);
        return block;
    }

    /** Erzwingt die statische Registrierung. */
    static void init() {
    }
}
