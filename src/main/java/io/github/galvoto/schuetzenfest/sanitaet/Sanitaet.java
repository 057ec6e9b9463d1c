/*
 * Registers the three medical-service blocks, each with a matching block item, and the tent kit
 * item, as the static fields are initialised in declaration order when the class is first loaded.
 * The fields are then listed for the creative tab. register() does no block or item work of its
 * own and only hands on to Sanitaetsdienst, which sets up the cot point-of-interest type and the
 * per-second tick.
 */
package io.github.galvoto.schuetzenfest.sanitaet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.BausatzItem;
import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.List;
import java.util.function.Function;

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

/**
 * Die Sanitaetsdienst-Bloecke: Kreuz, Liege und Schrank. Dazu der Bausatz fuers
 * Sanitaetszelt.
 */
public final class Sanitaet {

    private Sanitaet() {
    }

    /**
     * A plain block with no custom shape; unlike the other two it can be set alight by lava.
     */
    public static final Block KREUZ = block("sani_kreuz", Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(0.8F)
                    .sound(SoundType.WOOL)
                    .ignitedByLava());

    /**
     * noOcclusion keeps the cot from hiding neighbouring faces, since its shape is narrower and
     * lower than a full block.
     */
    public static final Block LIEGE = block("sani_liege", SanitaetsliegeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(1.0F)
                    .sound(SoundType.WOOL)
                    .noOcclusion());

    /**
     * The single box, in pixels, runs from 1 to 15 across and from 3 to 16 in depth at full
     * height, so the cabinet does not fill the whole block.
     */
    public static final Block SCHRANK = block("sani_schrank",
            p -> new DekoBlock(p, new double[][]{{1, 0, 3, 15, 16, 16}}, false),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(1.5F)
                    .sound(SoundType.METAL)
                    .noOcclusion());

    /**
     * The kit stacks to one and carries the tent plan factory and the key of the message shown
     * once the tent stands.
     */
    public static final Item BAUSATZ = item("sanitaetszelt_bausatz",
            p -> new BausatzItem(p, SanitaetsPlan::zelt, SanitaetTexte.ZELT_STEHT),
            new Item.Properties().stacksTo(1));

    /** Eintraege fuer den Kreativ-Reiter. */
    public static List<Item> fuerTab() {
        // asItem finds an item for each block because block() registered a BlockItem for every one
        // of them.
        return List.of(KREUZ.asItem(), LIEGE.asItem(), SCHRANK.asItem(), BAUSATZ);
    }

    public static void register() {
        Sanitaetsdienst.register();
    }

    /**
     * The key is set on the properties before the factory builds the block, so the block is
     * created knowing its id. The item is registered under the same name, so block and item share
     * one id.
     */
    private static Block block(String name, Function<BlockBehaviour.Properties, Block> fabrik,
                               BlockBehaviour.Properties eigenschaften) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
        Block block = Registry.register(BuiltInRegistries.BLOCK, key, fabrik.apply(eigenschaften.setId(key)));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // useBlockDescriptionPrefix makes the item use the block's translation key instead of an
        // item key.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
        return block;
    }

    private static Item item(String name, Function<Item.Properties, Item> fabrik,
                             Item.Properties eigenschaften) {
        // As in block(), the id goes onto the properties before the factory runs.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, fabrik.apply(eigenschaften.setId(key)));
    }
}
