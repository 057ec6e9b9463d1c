/*
 * Registers the two items as static fields when the class loads, so the empty `init` only forces
 * that loading. `register` turns each name into a key in the mod's namespace and stamps the
 * properties with that key. It then builds the item from them and enters it in the item registry.
 * Both items stack to 1.
 */
package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** Registriert die Items: den Holzvogel und die Vogelteil-Trophäe. */
public final class ModItems {
    /**
     * Ein verpackter Vogel: Rechtsklick auf einen Kugelfangkasten setzt ihn ein.
     */
    public static final Item HOLZVOGEL = register("holzvogel",
            HolzvogelItem::new,
            new Item.Properties().stacksTo(1));

    public static final Item VOGELTEIL_TROPHAEE = register("vogelteil_trophaee",
            WandItem::new,
            new Item.Properties().stacksTo(1));

    private ModItems() {
    }

    /**
     * The returned value is exactly the item that was registered, so the static fields and the
     * registry hold the same instance.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // `setId` runs before `factory.apply`, so the item is constructed from properties that
        // already carry its key.
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** Erzwingt die statische Registrierung. */
    static void init() {
    }
}
