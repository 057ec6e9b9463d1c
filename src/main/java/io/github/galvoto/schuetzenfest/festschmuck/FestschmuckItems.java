/*
 * Registers the two chain roll items while the static fields initialize. Each wraps a
 * KettenRolleItem around a supplier of the block state it lays: the pennant roll uses the default
 * pennant chain state, and the light roll uses the light chain switched on. The pennant supplier
 * is a bound method reference, so FestplatzBloecke.WIMPELKETTE is read when the item is created.
 * The light supplier is a lambda, so FestabendBloecke.LICHTERKETTE is read only when it is called.
 * Both stack to 16.
 */
package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festabend.FestabendBloecke;
import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Die zwei Kettenrollen des Festschmucks - Wimpelrolle und Lichterrolle.
 */
public final class FestschmuckItems {

    /**
     * Filled by registriere in field order; it must stay above the item fields, or the first add
     * would meet a null list.
     */
    private static final List<Item> ALLE = new ArrayList<>();

    /** Wimpelrolle - spannt Wimpelketten. */
    public static final Item WIMPELROLLE = registriere("wimpelrolle",
            p -> new KettenRolleItem(p, FestplatzBloecke.WIMPELKETTE::defaultBlockState),
            new Item.Properties().stacksTo(16));

    /** Lichterrolle - spannt eingeschaltete Lichterketten. */
    public static final Item LICHTERROLLE = registriere("lichterrolle",
            p -> new KettenRolleItem(p, () -> FestabendBloecke.LICHTERKETTE
                    .defaultBlockState().setValue(LichtBlock.AN, true)),
            new Item.Properties().stacksTo(16));

    private FestschmuckItems() {
    }

    /**
     * Read-only view in registration order, pennant roll first; Festschmuck.fuerTab appends these
     * after the blocks.
     */
    public static List<Item> alle() {
        return Collections.unmodifiableList(ALLE);
    }

    private static Item registriere(String name, Function<Item.Properties, Item> fabrik,
                                    Item.Properties eigenschaften) {
        // As with the blocks, the key is set on the properties before the factory builds the item.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        Item item = Registry.register(BuiltInRegistries.ITEM, key,
                fabrik.apply(eigenschaften.setId(key)));
        ALLE.add(item);
        return item;
    }

    /** Leer - der Aufruf aus {@link Festschmuck#register()} laedt die Klasse. */
    static void register() {
    }
}
