/*
 * Registers the village module's blocks and items in the game registries and lists five of the
 * items in the mod's creative tab. Each registration is a static initializer, so all of them run
 * once, in textual order, when the class is first initialized, for instance by the call to
 * register. Blocks are declared before the block items that wrap them, which that initializer
 * order requires. register itself only adds a listener that fills the tab later.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.ModCreativeTabs;
import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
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

/** Blöcke und Gegenstände des Dorfmoduls. */
public final class DorfInhalte {
    private DorfInhalte() {
    }

    /**
     * The same key goes to Registry.register and, through setId, into the block properties, so
     * both carry one identifier.
     */
    public static final ResourceKey<Block> FESTSCHILD_KEY = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id("festschild"));
    /**
     * Wood strength 1.0 and burnable by lava. noOcclusion keeps neighbouring faces drawn around a
     * shape that does not fill the whole block.
     */
    public static final Block FESTSCHILD = Registry.register(
            BuiltInRegistries.BLOCK,
            FESTSCHILD_KEY,
            new FestschildBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(1.0f)
                            .sound(SoundType.WOOD)
                            .ignitedByLava()
                            .noOcclusion()
                            .setId(FESTSCHILD_KEY)
            )
    );

    /**
     * The item key reuses the block's identifier, so the block and its item share one name in
     * different registries.
     */
    public static final ResourceKey<Item> FESTSCHILD_ITEM_KEY = ResourceKey.create(Registries.ITEM, FESTSCHILD_KEY.identifier());
    /**
     * useBlockDescriptionPrefix makes the item take its translation key from the block. Stacks
     * hold at most 16.
     */
    public static final Item FESTSCHILD_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            FESTSCHILD_ITEM_KEY,
            new BlockItem(
                    FESTSCHILD,
                    new Item.Properties()
                            .useBlockDescriptionPrefix()
                            .stacksTo(16)
                            .setId(FESTSCHILD_ITEM_KEY)
            )
    );

    /**
     * Same pattern as the sign, but strength 2.0 makes it slower to break, and it shows green on
     * maps.
     */
    public static final ResourceKey<Block> VEREINSTISCH_KEY = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id("vereinstisch"));
    public static final Block VEREINSTISCH = Registry.register(
            BuiltInRegistries.BLOCK,
            VEREINSTISCH_KEY,
            new VereinstischBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(2.0f)
                            .sound(SoundType.WOOD)
                            .ignitedByLava()
                            .noOcclusion()
                            .setId(VEREINSTISCH_KEY)
            )
    );

    public static final ResourceKey<Item> VEREINSTISCH_ITEM_KEY = ResourceKey.create(Registries.ITEM, VEREINSTISCH_KEY.identifier());
    /**
     * No stacksTo is set, so the default stack size applies.
     */
    public static final Item VEREINSTISCH_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            VEREINSTISCH_ITEM_KEY,
            new BlockItem(VEREINSTISCH, new Item.Properties().useBlockDescriptionPrefix().setId(VEREINSTISCH_ITEM_KEY))
    );

    /**
     * Registered as items only, with no block behind them. Each stacks to one.
     */
    public static final ResourceKey<Item> PROGRAMMHEFT_KEY = ResourceKey.create(Registries.ITEM, Schuetzenfest.id("programmheft"));
    public static final Item PROGRAMMHEFT = Registry.register(
            BuiltInRegistries.ITEM,
            PROGRAMMHEFT_KEY,
            new Programmheft.HeftItem(new Item.Properties().stacksTo(1).setId(PROGRAMMHEFT_KEY))
    );
    public static final ResourceKey<Item> ROUTENSTAB_KEY = ResourceKey.create(Registries.ITEM, Schuetzenfest.id("routenstab"));
    public static final Item ROUTENSTAB = Registry.register(
            BuiltInRegistries.ITEM,
            ROUTENSTAB_KEY,
            new Routenstab.StabItem(new Item.Properties().stacksTo(1).setId(ROUTENSTAB_KEY))
    );
    /**
     * Unlike the other two blocks it lacks ignitedByLava, so lava does not set it alight.
     */
    public static final ResourceKey<Block> SCHMUCKKISTE_KEY = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id("schmuckkiste"));
    public static final Block SCHMUCKKISTE = Registry.register(
            BuiltInRegistries.BLOCK,
            SCHMUCKKISTE_KEY,
            new SchmuckkisteBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .setId(SCHMUCKKISTE_KEY))
    );

    /**
     * Stacks to 16, like the sign item.
     */
    public static final ResourceKey<Item> MAIE_KEY = ResourceKey.create(Registries.ITEM, Schuetzenfest.id("maie"));
    public static final Item MAIE = Registry.register(
            BuiltInRegistries.ITEM,
            MAIE_KEY,
            new MaieItem(new Item.Properties().stacksTo(16).setId(MAIE_KEY))
    );

    /** Trägt die Gegenstände des Dorfmoduls in den Kreativ-Tab ein. */
    public static void register() {
        // The listener runs each time the tab's contents are built rather than once at
        // registration. The five accept calls fix the display order.
        CreativeModeTabEvents.modifyOutputEvent(ModCreativeTabs.SCHUETZENFEST_KEY).register(tab -> {
            tab.accept(VEREINSTISCH_ITEM);
            tab.accept(FESTSCHILD_ITEM);
            tab.accept(PROGRAMMHEFT);
            tab.accept(ROUTENSTAB);
            tab.accept(MAIE);
        });
    }

}
