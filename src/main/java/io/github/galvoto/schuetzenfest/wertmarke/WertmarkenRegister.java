/*
 * Registers the token item, the exchange block and the block's item as static fields, so
 * registration runs once, when this class is first initialized. Calling register() triggers that
 * initialization and also hooks the config reload and the sneak handler.
 */
package io.github.galvoto.schuetzenfest.wertmarke;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class WertmarkenRegister {
    public static final ResourceKey<Item> WERTMARKE_KEY =
            ResourceKey.create(Registries.ITEM, Schuetzenfest.id("wertmarke"));

    /**
     * Max stack 64 drives Wertmarken.gutschreiben's splitting, e.g. 100 tokens arrive as stacks of
     * 64 and 36.
     */
    public static final Item WERTMARKE = Registry.register(
            BuiltInRegistries.ITEM,
            WERTMARKE_KEY,
            new Item(new Item.Properties()
                    .setId(WERTMARKE_KEY)
                    .stacksTo(64))
    );

    public static final ResourceKey<Block> WERTMARKENKASSE_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, Schuetzenfest.id("wertmarkenkasse"));

    /**
     * Static fields initialize in textual order, so this block must stay above
     * WERTMARKENKASSE_ITEM, which wraps it.
     */
    public static final Block WERTMARKENKASSE = Registry.register(
            BuiltInRegistries.BLOCK,
            WERTMARKENKASSE_BLOCK_KEY,
            new Wertmarkenkasse(BlockBehaviour.Properties.of()
                    .setId(WERTMARKENKASSE_BLOCK_KEY)
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F)
                    .sound(SoundType.WOOD))
    );

    public static final ResourceKey<Item> WERTMARKENKASSE_KEY =
            ResourceKey.create(Registries.ITEM, Schuetzenfest.id("wertmarkenkasse"));

    /**
     * Uses the block's translation key, so item and block share one name.
     */
    public static final Item WERTMARKENKASSE_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            WERTMARKENKASSE_KEY,
            new BlockItem(WERTMARKENKASSE, new Item.Properties()
                    .setId(WERTMARKENKASSE_KEY)
                    .useBlockDescriptionPrefix())
    );

    private WertmarkenRegister() {
    }

    public static void register() {
        // Must run before the server starts; otherwise the file is never read and
        // WertmarkenEinstellungen.STANDARD stays in effect.
        WertmarkenConfig.register();
        Wertmarkenkasse.register();
    }
}
