/*
 * Builds and registers every fairground item as a static field while this class is being
 * initialised, in the order the fields are declared. Each field goes through registriere. It makes
 * a key from the mod's id helper, puts that key on the properties, lets the given factory create
 * the item, registers it with the game's item registry and appends it to ALLE. fisch and suess
 * take the name and properties from a food enum, and pluesch maps each plush animal to its already
 * registered item. The empty register() only causes the class to load, which runs all of these
 * registrations.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.BausatzItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.Consumables;

/** Alle Gegenstände der Kirmes. */
public final class KirmesItems {

    private KirmesItems() {}

    /**
     * This must be declared above the first item field, because static initialisers run in source
     * order and registriere adds to this list. Declared further down, it would still be null when
     * the first item registers. It keeps the items in registration order.
     */
    private static final List<Item> ALLE = new ArrayList<>();

    // ---- Schießbuden ----

    public static final Item LUFTGEWEHR = registriere("luftgewehr", LuftgewehrItem::new,
            new Item.Properties()
                    .stacksTo(1)
                    .component(KirmesKomponenten.RUNDE, new KirmesKomponenten.Runde(
                            KirmesConfig.Einstellungen.STANDARD.schussJeRunde(), 0)));
    /**
     * alwaysEdible lets a player drink this even when not hungry. defaultDrink gives it drinking
     * rather than eating behaviour. It restores 2 nutrition with a saturation modifier of 0.3, and
     * stacks to 16.
     */
    public static final Item ERDBEERSEKT = registriere("erdbeersekt", ErdbeersektItem::new,
            new Item.Properties()
                    .stacksTo(16)
                    .food(new FoodProperties.Builder()
                            .alwaysEdible()
                            .nutrition(2)
                            .saturationModifier(0.3F)
                            .build(), Consumables.defaultDrink().build()));
    /**
     * Plain Item with no behaviour of its own, stackable to 64.
     */
    public static final Item KIRMESROSE = registriere("kirmesrose", Item::new,
            new Item.Properties().stacksTo(64));

    // ---- Fahrgeschäfte ----

    public static final Item KARUSSELL = registriere("karussell",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.KARUSSELL),
            new Item.Properties().stacksTo(1));
    /**
     * Each ride item gets a supplier for its entity type rather than the value itself. The
     * supplier is only evaluated when the item calls it, so building these fields does not read
     * KirmesEntities while this class is initialising.
     */
    public static final Item BREAK_DANCE = registriere("break_dance",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.BREAK_DANCE),
            new Item.Properties().stacksTo(1));
    public static final Item KINDERKARUSSELL = registriere("kinderkarussell",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.KINDERKARUSSELL),
            new Item.Properties().stacksTo(1));
    public static final Item KETTENKARUSSELL = registriere("kettenkarussell",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.KETTENKARUSSELL),
            new Item.Properties().stacksTo(1));
    public static final Item POLYP = registriere("polyp",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.POLYP),
            new Item.Properties().stacksTo(1));
    public static final Item ADLERSCHWINGE = registriere("adlerschwinge",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.ADLERSCHWINGE),
            new Item.Properties().stacksTo(1));
    /**
     * The Ferris wheel uses its own item class instead of the shared FahrgeschaeftItem used by the
     * other rides in this group.
     */
    public static final Item RIESENRAD = registriere("riesenrad", RiesenradItem::new,
            new Item.Properties().stacksTo(1));
    public static final Item WOLKENWISCHER = registriere("wolkenwischer",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.WOLKENWISCHER),
            new Item.Properties().stacksTo(1));
    public static final Item HEXENTANZ = registriere("hexentanz",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.HEXENTANZ),
            new Item.Properties().stacksTo(1));
    public static final Item STERNENFLIEGER = registriere("sternenflieger",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.STERNENFLIEGER),
            new Item.Properties().stacksTo(1));
    public static final Item MUSIKEXPRESS = registriere("musikexpress",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.MUSIKEXPRESS),
            new Item.Properties().stacksTo(1));
    public static final Item FREEFALL_TOWER = registriere("freefall_tower",
            p -> new FahrgeschaeftItem(p, () -> KirmesEntities.FREEFALL_TOWER),
            new Item.Properties().stacksTo(1));

    // ---- Schießbude und Autoscooter ----

    public static final Item SCHIESSBUDE_BAUSATZ = registriere("schiessbude_bausatz",
            SchiessbudeBausatzItem::new,
            new Item.Properties().stacksTo(1));
    /**
     * Unlike the kit and ride items, which stack to 1, bumper cars stack to 6, so several cars can
     * be carried at once.
     */
    public static final Item AUTOSCOOTER = registriere("autoscooter", AutoscooterItem::new,
            new Item.Properties().stacksTo(6));
    public static final Item AUTOSCOOTER_BAUSATZ = registriere("autoscooter_bausatz",
            AutoscooterBausatzItem::new, new Item.Properties().stacksTo(1));

    // ---- Losbude ----

    public static final Item LOS = registriere("los", LosItem::new,
            new Item.Properties().stacksTo(64));
    public static final Item PLUESCHTEDDY = registriere("plueschteddy", Item::new,
            new Item.Properties().stacksTo(16));
    public static final Item LOSBUDE_BAUSATZ = registriere("losbude_bausatz",
            LosbudeBausatzItem::new, new Item.Properties().stacksTo(1));

    // ---- Hau den Lukas ----

    public static final Item LUKAS_HAMMER = registriere("lukas_hammer",
            LukasHammerItem::new, new Item.Properties().stacksTo(1));
    public static final Item LUKAS_BAUSATZ = registriere("lukas_bausatz",
            LukasBausatzItem::new, new Item.Properties().stacksTo(1));

    // ---- Naschbude ----

    public static final Item GEBRANNTE_MANDELN = suess(Suessware.GEBRANNTE_MANDELN);
    /**
     * Each sweet is registered under the id from its Suessware constant, with properties from
     * SuessesItem.eigenschaften; see suess.
     */
    public static final Item ZUCKERWATTE = suess(Suessware.ZUCKERWATTE);
    public static final Item LIEBESAPFEL = suess(Suessware.LIEBESAPFEL);
    public static final Item SCHOKOFRUECHTE = suess(Suessware.SCHOKOFRUECHTE);
    public static final Item LEBKUCHENHERZ = suess(Suessware.LEBKUCHENHERZ);
    public static final Item SUESSWAREN_BAUSATZ = registriere("suesswaren_bausatz",
            SuesswarenBausatzItem::new, new Item.Properties().stacksTo(1));

    // ---- Greifarm ----

    public static final Item PLUESCHHASE = registriere("plueschhase", Item::new,
            new Item.Properties().stacksTo(16));
    public static final Item PLUESCHENTE = registriere("plueschente", Item::new,
            new Item.Properties().stacksTo(16));
    public static final Item PLUESCHKATZE = registriere("plueschkatze", Item::new,
            new Item.Properties().stacksTo(16));
    /** Der Gegenstand zu einem Plüschtier. */
    public static Item pluesch(GreifarmRegeln.Plueschtier tier) {
        // This switch expression has no default, so a new Plueschtier constant will not compile
        // until it is mapped here. TEDDY returns the lottery booth's PLUESCHTEDDY, so the claw
        // machine and the lottery booth hand out the same teddy item.
        return switch (tier) {
            case HASE -> PLUESCHHASE;
            case ENTE -> PLUESCHENTE;
            case KATZE -> PLUESCHKATZE;
            case TEDDY -> PLUESCHTEDDY;
        };
    }
    /**
     * The claw machine kit needs no subclass: the generic BausatzItem receives the stand plan as a
     * method reference and the message key as text.
     */
    public static final Item GREIFARM_BAUSATZ = registriere("greifarm_bausatz",
            p -> new BausatzItem(p, GreifarmPlan::stand, "meldung.schuetzenfest.bausatz.greifarm"),
            new Item.Properties().stacksTo(1));

    // ---- Likörstand ----

    public static final Item LIKOERSTAND_BAUSATZ = registriere("likoerstand_bausatz",
            LikoerBausatzItem::new, new Item.Properties().stacksTo(1));

    // ---- Fischbraterei ----

    public static final Item BACKFISCH_BROETCHEN = fisch(Fischware.BACKFISCH_BROETCHEN);
    /**
     * Each fish dish is registered under its Fischware id; see fisch.
     */
    public static final Item MATJES_BROETCHEN = fisch(Fischware.MATJES_BROETCHEN);
    public static final Item BISMARCK_BROETCHEN = fisch(Fischware.BISMARCK_BROETCHEN);
    public static final Item KIBBELING = fisch(Fischware.KIBBELING);
    public static final Item FISCHBUDE_BAUSATZ = registriere("fischbude_bausatz",
            FischBausatzItem::new, new Item.Properties().stacksTo(1));

    // ---- Klassiker ----

    public static final Item QUIETSCHEENTE = registriere("quietscheente", QuietscheentenItem::new,
            new Item.Properties().stacksTo(16));
    /**
     * Built like the claw machine kit, from the generic BausatzItem with the plan for duck fishing
     * and its own message key.
     */
    public static final Item ENTENANGELN_BAUSATZ = registriere("entenangeln_bausatz",
            p -> new BausatzItem(p, EntenangelnPlan::stand, "meldung.schuetzenfest.bausatz.entenangeln"),
            new Item.Properties().stacksTo(1));

    /**
     * Registers one fish dish. The enum constant supplies the registry name and the item's
     * properties, and it is also passed into FischItem.
     */
    private static Item fisch(Fischware sorte) {
        return registriere(sorte.id(), p -> new FischItem(p, sorte), FischItem.eigenschaften(sorte));
    }

    /**
     * The same pattern as fisch, for sweets: the name, item class argument and properties all come
     * from the Suessware constant.
     */
    private static Item suess(Suessware sorte) {
        return registriere(sorte.id(), p -> new SuessesItem(p, sorte), SuessesItem.eigenschaften(sorte));
    }

    /**
     * Every item registered through registriere, in registration order.
     */
    public static List<Item> alle() {
        // A read-only view of ALLE rather than a copy. Callers cannot add or remove items, but
        // they do see every registration made up to now.
        return java.util.Collections.unmodifiableList(ALLE);
    }

    /**
     * Shared registration path for every item in this class. It returns the registered item so
     * that a field can be initialised with a single call.
     */
    private static Item registriere(String name, Function<Item.Properties, Item> fabrik,
                                    Item.Properties eigenschaften) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
        // The key is set on the properties before the factory runs, so the item is built with the
        // same key it is registered under.
        Item item = Registry.register(BuiltInRegistries.ITEM, key,
                fabrik.apply(eigenschaften.setId(key)));
        // The item is added only after Registry.register has returned, so ALLE never holds an item
        // whose registration threw.
        ALLE.add(item);
        return item;
    }

    /** Lädt die Klasse und damit die Registrierung. */
    static void register() {}
}
