/*
 * Registers the festival blocks and the pea-soup item in the game registries as soon as the class
 * initialises, and feeds them into the mod's creative tab. Each static field calls block or item,
 * which register under an id from Schuetzenfest.id and append the result to CREATIVE, so the list
 * fills in field order. register() then attaches a creative-tab listener that replays that list,
 * and hands on to Fruehschoppen, Fruehschoppenhalle and Kinderschuetzenfest for their own setup.
 */
package io.github.galvoto.schuetzenfest.festprogramm;

import io.github.galvoto.schuetzenfest.ModCreativeTabs;
import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/* ============================================================================
 *  FESTPROGRAMM — Blöcke und Items der Festveranstaltungen:
 *  Gulaschkanone, Kindervogel, Kinderkugelfang und Erbsensuppe.
 *  Hier die Registrierung; Fruehschoppen / Fruehschoppenhalle /
 *  Kinderschuetzenfest tun ihre Arbeit.
 * ============================================================================ */
public final class Festprogramm {

    /**
     * Must stay declared above the block and item fields: static initialisers run top to bottom,
     * so a later declaration would still be null when block() or item() adds to it.
     */
    private static final java.util.List<net.minecraft.world.item.Item> CREATIVE =
            new java.util.ArrayList<>();

    /** Die Gulaschkanone, an der Erbsensuppe geschöpft wird. */
    public static final Block GULASCHKANONE = block(
            "gulaschkanone", GulaschkanoneBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                    .strength(3.0f).sound(SoundType.METAL).noOcclusion());

    /** Der Vogel des Kinderschützenfests. */
    public static final Block KINDERVOGEL = block(
            "kindervogel", KindervogelBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
                    .strength(0.5f).sound(SoundType.WOOD).noOcclusion());

    /** Der Kugelfang ist eine Deko-Wand. */
    public static final Block KINDERKUGELFANG = block(
            "kinderkugelfang",
            p -> new io.github.galvoto.schuetzenfest.festplatz.DekoBlock(
                    p, new double[][]{
                            {0, 0, 14, 16, 16, 16},    // die Wand
                            {0, 0, 0, 1.5, 16, 14},    // Seitenwände und Dach
                            {14.5, 0, 0, 16, 16, 14},
                            {0, 14.5, 0, 16, 16, 14}
                    }, false),
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
                    .strength(1.0f).sound(SoundType.WOOD).noOcclusion());

    /** Erbsensuppe aus der Gulaschkanone; nach dem Essen bleibt die Schüssel. */
    public static final net.minecraft.world.item.Item ERBSENSUPPE = item(
            "erbsensuppe", net.minecraft.world.item.Item::new,
            new net.minecraft.world.item.Item.Properties().stacksTo(16)
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(8).saturationModifier(0.8f).build())
                    .usingConvertsTo(Items.BOWL));

    private Festprogramm() {}

    /**
     * Registers the block and then a BlockItem under the same name, so both share one id; the
     * properties get the block key before the factory builds the block.
     */
    private static Block block(
            String name,
            java.util.function.Function<BlockBehaviour.Properties, Block> fabrik,
            BlockBehaviour.Properties p) {
        ResourceKey<Block> key =
                ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        // The factory receives the already keyed properties, so constructors such as the DekoBlock
        // lambda above need no name of their own.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key,
                fabrik.apply(p.setId(key)));
        ResourceKey<net.minecraft.world.item.Item> itemKey =
                ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // Only the BlockItem goes into CREATIVE; useBlockDescriptionPrefix makes the item reuse
        // the block's translation key instead of an item key.
        CREATIVE.add(Registry.register(
                BuiltInRegistries.ITEM,
                itemKey,
                new net.minecraft.world.item.BlockItem(block,
                        new net.minecraft.world.item.Item.Properties()
                                .useBlockDescriptionPrefix().setId(itemKey))));
        return block;
    }

    private static net.minecraft.world.item.Item item(
            String name,
            java.util.function.Function<net.minecraft.world.item.Item.Properties, net.minecraft.world.item.Item> fabrik,
            net.minecraft.world.item.Item.Properties p) {
        ResourceKey<net.minecraft.world.item.Item> key =
                ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // Plain items take the same path as blocks: key first, then the factory, then the
        // registry.
        var item = Registry.register(BuiltInRegistries.ITEM, key,
                fabrik.apply(p.setId(key)));
        CREATIVE.add(item);
        return item;
    }

    /**
     * Calling this initialises the class first, so all four entries are already in CREATIVE before
     * the tab listener is attached.
     */
    public static void register() {
        // When the tab's contents are built, the entries are added in field order: Gulaschkanone,
        // Kindervogel, Kinderkugelfang, Erbsensuppe.
        net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents
                .modifyOutputEvent(ModCreativeTabs.SCHUETZENFEST_KEY)
                .register(tab -> CREATIVE.forEach(tab::accept));
        // The three event classes register their own server listeners; Fruehschoppen places
        // GULASCHKANONE, so these calls come after the fields exist.
        Fruehschoppen.register();
        Fruehschoppenhalle.register();
        Kinderschuetzenfest.register();
    }
}
