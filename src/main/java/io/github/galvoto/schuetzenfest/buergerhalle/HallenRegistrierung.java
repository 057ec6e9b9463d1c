/*
 * Shared helper for the hall's block holders: it registers a block and a matching item under the
 * same mod id and then appends the block to the caller's list. The properties get their registry
 * key before the factory builds the block, so the block is created already knowing its id.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Gemeinsame Block-Registrierung der Bürgerhallen-Module. */
final class HallenRegistrierung {
    private HallenRegistrierung() {
    }

    /**
     * Shortcut that uses a plain BlockItem as the item.
     */
    static Block registriere(List<Block> gruppe, String name,
                             Function<BlockBehaviour.Properties, Block> fabrik,
                             BlockBehaviour.Properties eigenschaften) {
        return registriere(gruppe, name, fabrik, eigenschaften, BlockItem::new);
    }

    static Block registriere(List<Block> gruppe, String name,
                             Function<BlockBehaviour.Properties, Block> fabrik,
                             BlockBehaviour.Properties eigenschaften,
                             BiFunction<Block, Item.Properties, Item> itemFabrik) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        // setId is applied to the passed properties before the factory runs, so the block is built
        // from keyed properties.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key,
            fabrik.apply(eigenschaften.setId(key)));
        // Same path as the block, so the block and its item share one id.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // useBlockDescriptionPrefix gives the item the block's translation key, so one language
        // entry names both.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
            itemFabrik.apply(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
        // Appended only after both registrations have returned; if either throws, the block never
        // reaches the list.
        gruppe.add(block);
        return block;
    }
}
