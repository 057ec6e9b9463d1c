/*
 * Builds and registers every festival-ground item in static field initializers, which run top to
 * bottom in the order the fields are written. The first item is the empty glass. Then comes one
 * GetraenkItem per Getraenk constant, followed by tableware, kits, snack food and smoking goods.
 * Each one passes through registriere, which creates the ResourceKey, stores it in the properties,
 * registers the item in the built-in item registry and appends it to ALLE. Because of that, alle()
 * reflects the registration order. Everything happens the first time the class is initialized,
 * which is why the empty register() is enough to trigger it.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.CocktailbarBausatzItem;
import io.github.galvoto.schuetzenfest.rauchen.ZigaretteItem;
import io.github.galvoto.schuetzenfest.rauchen.ZigarettenschachtelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;

/**
 * Alle Items des Festplatzes: Geschirr, Getränke, Bausätze, Imbiss und Rauchwaren.
 */
public final class FestplatzItems {

    /**
     * Must be declared above the first registriere call. Static initializers run in textual order,
     * so if this field came later, ALLE would still be null and the first ALLE.add would throw. It
     * stays mutable inside the class and is handed out only through the read-only view from
     * alle().
     */
    private static final List<Item> ALLE = new ArrayList<>();
    /**
     * Filled exactly once in the static block below, with one entry for each Getraenk constant. It
     * is read later by getraenk(). Like ALLE, it must be initialized before that block runs.
     */
    private static final Map<Getraenk, Item> GETRAENKE = new EnumMap<>(Getraenk.class);

    /** Das leere Bierglas. */
    public static final Item BIERGLAS = registriere("bierglas", Item::new,
        new Item.Properties().stacksTo(16)
    );

    // Die Getränke werden direkt nach dem Bierglas registriert.
    static {
        // The order of the enum constants decides the order in which the drinks are registered,
        // directly after bierglas. Each item's name comes from the constant's id().
        for (Getraenk g : Getraenk.values()) {
            // The lambda captures the loop variable g, so each GetraenkItem is built knowing its
            // own sort. The properties come from getraenkEigenschaften(g), which sets nutrition
            // and drinking time per sort.
            GETRAENKE.put(g, registriere(g.id(),
                eigenschaften -> new GetraenkItem(eigenschaften, g),
                getraenkEigenschaften(g)
            ));
        }
    }

    /** Das Serviertablett. */
    public static final Item TABLETT = registriere("tablett", TablettItem::new,
        new Item.Properties().stacksTo(1)
    );

    /** Das leere Meterbrett. */
    public static final Item METERBRETT = registriere("meterbrett", Item::new,
        new Item.Properties().stacksTo(1)
    );

    /** Das volle Meterbrett, das sich als Block abstellen lässt. */
    public static final Item METERBRETT_VOLL = registriere("meterbrett_voll",
        eigenschaften -> new BlockItem(FestplatzBloecke.METERBRETT, eigenschaften),
        new Item.Properties().stacksTo(1)
    );

    /** Der Biertrichter. */
    public static final Item BIERTRICHTER = registriere("biertrichter", TrichterItem::new,
        new Item.Properties().stacksTo(1)
    );

    /**
     * The tent kit uses the generic BausatzItem, passing a method reference to
     * FestzeltPlan.festzelt and a message key. The beer wagon, snack wagon and cocktail bar kits
     * use their own item classes instead.
     */
    public static final Item FESTZELT_BAUSATZ = registriere("festzelt_bausatz",
        eigenschaften -> new BausatzItem(eigenschaften, FestzeltPlan::festzelt, "meldung.schuetzenfest.bausatz.festzelt"),
        new Item.Properties().stacksTo(1)
    );

    /** Der Bausatz für den Bierwagen. */
    public static final Item BIERWAGEN_BAUSATZ = registriere("bierwagen_bausatz", BierwagenBausatzItem::new,
        new Item.Properties().stacksTo(1)
    );

    /** Der Bausatz für den Imbisswagen. */
    public static final Item IMBISSWAGEN_BAUSATZ = registriere("imbisswagen_bausatz", ImbisswagenBausatzItem::new,
        new Item.Properties().stacksTo(1)
    );

    /**
     * Same generic BausatzItem pattern as the tent kit, here with
     * ToilettenwagenPlan.toilettenwagen and its own message key.
     */
    public static final Item TOILETTENWAGEN_BAUSATZ = registriere("toilettenwagen_bausatz",
        eigenschaften -> new BausatzItem(eigenschaften, ToilettenwagenPlan::toilettenwagen, "meldung.schuetzenfest.bausatz.toilettenwagen"),
        new Item.Properties().stacksTo(1)
    );

    /** Der Bausatz für die Cocktailbar. */
    public static final Item COCKTAILBAR_BAUSATZ = registriere("cocktailbar_bausatz", CocktailbarBausatzItem::new,
        new Item.Properties().stacksTo(1)
    );

    /** Die rohe Bratwurst. */
    public static final Item ROHE_BRATWURST = registriere("rohe_bratwurst", Item::new,
        essen(2, 0.2f)
    );
    /** Die gebratene Bratwurst. */
    public static final Item BRATWURST = registriere("bratwurst", Item::new,
        essen(6, 0.6f)
    );
    /** Die verkohlte Bratwurst. */
    public static final Item VERKOHLTE_BRATWURST = registriere("verkohlte_bratwurst", Item::new,
        essen(2, 0.1f)
    );
    /** Die Pommes. */
    public static final Item POMMES = registriere("pommes", Item::new,
        essen(5, 0.5f)
    );
    /** Pommes rot-weiß. */
    public static final Item POMMES_ROT_WEISS = registriere("pommes_rot_weiss", Item::new,
        essen(7, 0.6f)
    );
    /** Die Currysauce. */
    public static final Item CURRYSAUCE = registriere("currysauce", Item::new,
        new Item.Properties().stacksTo(16)
    );
    /** Die Currywurst. */
    public static final Item CURRYWURST = registriere("currywurst", Item::new,
        essen(8, 0.8f)
    );
    /** Die Currywurst mit Pommes. */
    public static final Item CURRYWURST_POMMES = registriere("currywurst_pommes", Item::new,
        essen(12, 1.0f)
    );

    /** Die Zigarette. */
    public static final Item ZIGARETTE = registriere("zigarette", ZigaretteItem::new,
        new Item.Properties().stacksTo(20)
    );

    /** Die Zigarettenschachtel. */
    public static final Item ZIGARETTENSCHACHTEL = registriere("zigarettenschachtel", ZigarettenschachtelItem::new,
        new Item.Properties().stacksTo(1)
    );

    /**
     * Private: the class is only a holder of static items and is never instantiated.
     */
    private FestplatzItems() {
    }

    /** Das Getränke-Item zu einer Sorte. */
    public static Item getraenk(Getraenk sorte) {
        // Once the class is initialized, every constant has an entry, so a non-null sorte always
        // yields an item. Because EnumMap.get accepts null, a null sorte returns null.
        return GETRAENKE.get(sorte);
    }

    /** Alle Items des Festplatzes in Registrierreihenfolge. */
    public static List<Item> alle() {
        // A read-only view backed by ALLE. It cannot be modified through this reference, but it is
        // not a copy.
        return Collections.unmodifiableList(ALLE);
    }

    // Getränke sind immer trinkbar. Liköre und Schnäpse nähren nicht,
    // Softdrinks und Cocktails etwas, der Rest wenig.
    private static Item.Properties getraenkEigenschaften(Getraenk g) {
        // With alwaysEdible, a drink can be consumed even when the hunger bar is full.
        FoodProperties.Builder essen = new FoodProperties.Builder().alwaysEdible();
        // Checked before the switch, so any constant flagged as likoer gets 0 nutrition and 0
        // saturation, even if it is also named in one of the cases below.
        if (g.likoer()) {
            essen.nutrition(0).saturationModifier(0.0f);
        } else {
            switch (g) {
                // Water and these spirits give no nourishment at all. WASSER is listed here
                // explicitly because it is not a liqueur.
                case WASSER, ZITRONENLIKOER, DOORNKAAT, BERENTZEN,
                    JAEGERMEISTER, KLEINER_FEIGLING, RAMAZZOTTI ->
                    essen.nutrition(0).saturationModifier(0.0f);
                // Soft drinks: 2 nutrition, saturation modifier 0.1.
                case COLA, FANTA, SPRITE, MEZZO_MIX, SPEZI, RED_BULL, APFELSCHORLE ->
                    essen.nutrition(2).saturationModifier(0.1f);
                // Cocktails and sweet or warm drinks give slightly more saturation than soft
                // drinks: 2 nutrition with modifier 0.2.
                case MALIBU, PINA_COLADA, CAIPIRINHA, MOJITO, TEQUILA_SUNRISE,
                    IPANEMA, KAKAO, KINDERPUNSCH, MALZBIER ->
                    essen.nutrition(2).saturationModifier(0.2f);
                // Catches every non-liqueur constant not named above. For example, a beer such as
                // PILS, if it is not flagged as likoer, ends up here with 1 nutrition and 0.1.
                default ->
                    essen.nutrition(1).saturationModifier(0.1f);
            }
        }
        // Das U-Boot ist nach 0,6 Sekunden getrunken.
        Consumable.Builder trinken = g == Getraenk.U_BOOT
            ? Consumables.defaultDrink().consumeSeconds(0.6f)
            : Consumables.defaultDrink();
        // Drinks stack to 16, the same as the empty glass. The food component and the consumable
        // component are set together.
        return new Item.Properties().stacksTo(16)
            .food(essen.build(), trinken.build());
    }

    /** Eigenschaften für Essen mit Nährwert und Sättigung. */
    private static Item.Properties essen(int naehrwert, float saettigung) {
        // Unlike the drinks, this has no alwaysEdible, so these foods follow the usual hunger
        // rule. Currysauce does not use this helper and is therefore not edible.
        return new Item.Properties().food(new FoodProperties.Builder()
            .nutrition(naehrwert).saturationModifier(saettigung).build()
        );
    }

    // Items brauchen ihren ResourceKey schon in den Eigenschaften; jedes
    // registrierte Item kommt außerdem in ALLE.
    private static Item registriere(String name, Function<Item.Properties, Item> fabrik, Item.Properties eigenschaften) {
        // The namespace comes from Schuetzenfest.id, so the name only needs to be the path part.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        Item item = Registry.register(BuiltInRegistries.ITEM, key, fabrik.apply(eigenschaften.setId(key)));
        // An item is added to ALLE only after Registry.register has returned. The list order
        // therefore matches the registration order.
        ALLE.add(item);
        return item;
    }

    /** Erzwingt das Laden der Items. */
    static void register() {
    }
}
