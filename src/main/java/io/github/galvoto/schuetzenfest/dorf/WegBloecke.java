/*
 * Registers two paving blocks, each with a matching item, while the class is being initialised.
 * The static fields run in the order they are written, and the stair's factory reads
 * MARSCHPFLASTER as its base state. Because of that, the full block must stay declared above the
 * stair, or the stair would receive null. Calling the empty register() is what triggers this
 * initialisation.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/**
 * Pflasterblöcke für die Marschstrecke.
 */
public final class WegBloecke {
    /** Normaler Vollblock. */
    public static final Block MARSCHPFLASTER = registriere("marschpflaster", Block::new);

    /** Treppenvariante des Marschpflasters. */
    public static final Block MARSCHPFLASTER_TREPPE = registriere("marschpflaster_treppe",
        p -> new StairBlock(WegBloecke.MARSCHPFLASTER.defaultBlockState(), p));

    private WegBloecke() {}

    /** Lädt die Klasse und fügt damit die beiden Blöcke in die Registry ein. */
    public static void register() {}

    private static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        // Both blocks share the same stone-like properties: a bass-drum note block sound, drops
        // only with the right tool, hardness 2 and blast resistance 6.
        BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops()
            .strength(2.0f, 6.0f);
        // The registry key is set on the properties before the factory runs, so every block is
        // built with the id it is registered under.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key, fabrik.apply(p.setId(key)));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // The item uses the same id as its block, and useBlockDescriptionPrefix makes it take its
        // name from the block's translation key.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
            new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
        return block;
    }
}
