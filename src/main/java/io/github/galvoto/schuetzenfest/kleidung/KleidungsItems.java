package io.github.galvoto.schuetzenfest.kleidung;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.koenig.KoenigsketteItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Die Festkleidung als Gegenstände, je einer pro {@link Kleidungsplatz}.
 */
public final class KleidungsItems {

    /** Platz → Kleidungsstück, in Registrierungsreihenfolge */
    private static final Map<Kleidungsplatz, Item> NACH_PLATZ = new LinkedHashMap<>();

    /** Der Schützenhut in der Hauptfarbe */
    public static final Item SCHUETZENHUT = register("schuetzenhut", Kleidungsplatz.HUT,
            hauptfarbe());

    /** Das weiße Hemd */
    public static final Item HEMD_WEISS = register("hemd_weiss", Kleidungsplatz.HEMD,
            Item::new);

    /** Die Krawatte in der Hauptfarbe */
    public static final Item KRAWATTE = register("krawatte", Kleidungsplatz.KRAWATTE,
            hauptfarbe());

    /** Die Uniform-Jacke in der Hauptfarbe */
    public static final Item UNIFORM_JACKE = register("uniform_jacke", Kleidungsplatz.JACKE,
            hauptfarbe());

    /** Die Uniform-Hose */
    public static final Item UNIFORM_HOSE = register("uniform_hose", Kleidungsplatz.HOSE,
            Item::new);

    /** Die Königskette */
    public static final Item KOENIGSKETTE = register("koenigskette", Kleidungsplatz.KETTE,
            KoenigsketteItem::new);

    private KleidungsItems() {}

    private static Function<Item.Properties, Item> hauptfarbe() {
        return p -> new VereinsKleidungItem(p, Vereinsfarben.Rolle.HAUPTFARBE);
    }

    /**
     * Called from the static field initializers. NACH_PLATZ must stay declared above the item
     * fields, or it is still null here.
     */
    private static Item register(String name, Kleidungsplatz platz, Function<Item.Properties, Item> fabrik) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // Every piece stacks to 1. The same key is set on the properties and used for
        // registration.
        Item item = fabrik.apply(new Item.Properties().setId(key).stacksTo(1));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        // A second item for the same place would replace the first in this map.
        NACH_PLATZ.put(platz, item);
        return item;
    }

    /** Das Kleidungsstück für diesen Platz */
    public static Item fuer(Kleidungsplatz platz) {
        // Returns null for a place without a registered item.
        return NACH_PLATZ.get(platz);
    }

    /** Alle, in Registrierungsreihenfolge, nicht veränderbar */
    public static Map<Kleidungsplatz, Item> alle() {
        // This is a read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(NACH_PLATZ);
    }

    /**
     * Calling this only triggers class initialization, which registers all items.
     */
    public static void register() {
        // Statische Felder initialisieren sich bei erster Berührung
    }
}
