/*
 * Declares and registers every fairground entity type in the game's built-in entity-type registry
 * as static fields, so the registrations run top to bottom the first time the class is
 * initialised. Each type follows one pattern: a ResourceKey is built from a path via
 * Schuetzenfest.id. An EntityType.Builder is set up with hitbox, tracking range and update
 * interval, then built with that same key. Registry.register takes the result and returns the type
 * that the field keeps. register() then attaches default attributes to the thirteen ride types,
 * and the ten 0.5 block types receive none.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Alle Kirmes-Entity-Typen. */
public final class KirmesEntities {

    /**
     * Each key is used twice, as the registry key and as the argument to build(). It must be
     * declared above the field that reads it, because static fields initialise top to bottom and a
     * forward reference by simple name does not compile.
     */
    public static final ResourceKey<EntityType<?>> KARUSSELL_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("karussell"));
    public static final ResourceKey<EntityType<?>> MUSIKEXPRESS_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("musikexpress"));
    public static final ResourceKey<EntityType<?>> BREAK_DANCE_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("break_dance"));
    public static final ResourceKey<EntityType<?>> KINDERKARUSSELL_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("kinderkarussell"));
    public static final ResourceKey<EntityType<?>> RIESENRAD_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("riesenrad"));
    public static final ResourceKey<EntityType<?>> KETTENKARUSSELL_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("kettenkarussell"));

    /**
     * sized takes width then height in blocks, so this hitbox is 9 wide and 4.5 tall.
     * clientTrackingRange is counted in chunks and updateInterval in ticks, so 20 means tracking
     * updates go out about once per second at the normal 20 ticks per second.
     */
    public static final EntityType<KarussellEntity> KARUSSELL = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        KARUSSELL_KEY,
        EntityType.Builder.of(KarussellEntity::new, MobCategory.MISC)
            .sized(9.0F, 4.5F).clientTrackingRange(10).updateInterval(20).fireImmune().build(KARUSSELL_KEY));

    /**
     * Same settings as KARUSSELL on a smaller 5 by 3 block box.
     */
    public static final EntityType<KinderkarussellEntity> KINDERKARUSSELL = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        KINDERKARUSSELL_KEY,
        EntityType.Builder.of(KinderkarussellEntity::new, MobCategory.MISC)
            .sized(5.0F, 3.0F).clientTrackingRange(10).updateInterval(20).fireImmune().build(KINDERKARUSSELL_KEY));

    /**
     * Narrow but 14 blocks tall, and tracked from 16 chunks instead of 10, so clients receive it
     * from farther away.
     */
    public static final EntityType<RiesenradEntity> RIESENRAD = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        RIESENRAD_KEY,
        EntityType.Builder.of(RiesenradEntity::new, MobCategory.MISC)
            .sized(4.0F, 14.0F).clientTrackingRange(16).updateInterval(20).fireImmune().build(RIESENRAD_KEY));

    /**
     * AUTOSCOOTER is the only type using passengerAttachments, which puts the rider attachment
     * point 0.3 blocks up. Its update interval of 1 tick is a twentieth of the rides' 20. Its 1.4
     * by 0.7 box is the smallest apart from the 0.5 block types.
     */
    public static final ResourceKey<EntityType<?>> AUTOSCOOTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("autoscooter"));

    // Wagen wird jeden Tick synchronisiert
    public static final EntityType<AutoscooterWagen> AUTOSCOOTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        AUTOSCOOTER_KEY,
        EntityType.Builder.of(AutoscooterWagen::new, MobCategory.MISC)
            .sized(1.4F, 0.7F).passengerAttachments(0.3F).clientTrackingRange(10).updateInterval(1).fireImmune()
            .build(AUTOSCOOTER_KEY));

    /**
     * At 24 by 14 blocks this is the widest hitbox in the class.
     */
    public static final EntityType<MusikexpressEntity> MUSIKEXPRESS = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        MUSIKEXPRESS_KEY,
        EntityType.Builder.of(MusikexpressEntity::new, MobCategory.MISC)
            .sized(24.0F, 14.0F).clientTrackingRange(16).updateInterval(20).fireImmune().build(MUSIKEXPRESS_KEY));

    /**
     * A 6 by 7 box with the shorter 10 chunk tracking range.
     */
    public static final EntityType<KettenkarussellEntity> KETTENKARUSSELL = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        KETTENKARUSSELL_KEY,
        EntityType.Builder.of(KettenkarussellEntity::new, MobCategory.MISC)
            .sized(6.0F, 7.0F).clientTrackingRange(10).updateInterval(20).fireImmune().build(KETTENKARUSSELL_KEY));

    public static final ResourceKey<EntityType<?>> POLYP_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("polyp"));

    /**
     * Taller than wide, 5 by 8 blocks, tracked from 10 chunks.
     */
    public static final EntityType<PolypEntity> POLYP = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        POLYP_KEY,
        EntityType.Builder.of(PolypEntity::new, MobCategory.MISC)
            .sized(5.0F, 8.0F).clientTrackingRange(10).updateInterval(20).fireImmune().build(POLYP_KEY));

    public static final ResourceKey<EntityType<?>> ADLERSCHWINGE_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("adlerschwinge"));

    /**
     * Same 9 block width as KARUSSELL but tracked from 16 chunks.
     */
    public static final EntityType<AdlerschwingeEntity> ADLERSCHWINGE = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        ADLERSCHWINGE_KEY,
        EntityType.Builder.of(AdlerschwingeEntity::new, MobCategory.MISC)
            .sized(9.0F, 4.0F).clientTrackingRange(16).updateInterval(20).fireImmune().build(ADLERSCHWINGE_KEY));

    public static final ResourceKey<EntityType<?>> WOLKENWISCHER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("wolkenwischer"));

    /**
     * Shares every builder setting with STERNENFLIEGER below, a 12 by 4 box tracked from 16
     * chunks. Only the entity class and key differ.
     */
    public static final EntityType<WolkenwischerEntity> WOLKENWISCHER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        WOLKENWISCHER_KEY,
        EntityType.Builder.of(WolkenwischerEntity::new, MobCategory.MISC)
            .sized(12.0F, 4.0F).clientTrackingRange(16).updateInterval(20).fireImmune().build(WOLKENWISCHER_KEY));

    public static final ResourceKey<EntityType<?>> STERNENFLIEGER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("sternenflieger"));

    /**
     * Identical builder settings to WOLKENWISCHER, registered as a separate type under its own
     * key.
     */
    public static final EntityType<SternenfliegerEntity> STERNENFLIEGER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        STERNENFLIEGER_KEY,
        EntityType.Builder.of(SternenfliegerEntity::new, MobCategory.MISC)
            .sized(12.0F, 4.0F).clientTrackingRange(16).updateInterval(20).fireImmune().build(STERNENFLIEGER_KEY));

    public static final ResourceKey<EntityType<?>> HEXENTANZ_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("hexentanz"));

    /**
     * 6 by 8 blocks, tracked from 10 chunks like the smaller rides.
     */
    public static final EntityType<HexentanzEntity> HEXENTANZ = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        HEXENTANZ_KEY,
        EntityType.Builder.of(HexentanzEntity::new, MobCategory.MISC)
            .sized(6.0F, 8.0F).clientTrackingRange(10).updateInterval(20).fireImmune().build(HEXENTANZ_KEY));

    public static final ResourceKey<EntityType<?>> FREEFALL_TOWER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("freefall_tower"));

    /**
     * At 53 blocks this is by far the tallest hitbox, and it uses the 16 chunk range.
     */
    public static final EntityType<FreefallTowerEntity> FREEFALL_TOWER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        FREEFALL_TOWER_KEY,
        EntityType.Builder.of(FreefallTowerEntity::new, MobCategory.MISC)
            .sized(6.0F, 53.0F).clientTrackingRange(16).updateInterval(20).fireImmune().build(FREEFALL_TOWER_KEY));

    /**
     * Uses BREAK_DANCE_KEY, which is declared near the top. The order of keys and types need not
     * match, as long as each key comes before its use.
     */
    public static final EntityType<BreakDanceEntity> BREAK_DANCE = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        BREAK_DANCE_KEY,
        EntityType.Builder.of(BreakDanceEntity::new, MobCategory.MISC)
            .sized(14.0F, 10.0F).clientTrackingRange(16).updateInterval(20).fireImmune().build(BREAK_DANCE_KEY));

    /**
     * From here on, every type shares one configuration: a 0.5 block box, and noSummon so the
     * summon command cannot create them. Their updateInterval of 100 ticks is about five seconds
     * at 20 ticks per second. None of them receives default attributes in register().
     */
    public static final ResourceKey<EntityType<?>> LOSBUDE_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("losbude_lichter"));
    public static final EntityType<LosbudenLichterEntity> LOSBUDE_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        LOSBUDE_LICHTER_KEY,
        EntityType.Builder.of(LosbudenLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(LOSBUDE_LICHTER_KEY));

    /**
     * Like each 0.5 block type, this differs from its neighbours only in the entity class and key
     * path.
     */
    public static final ResourceKey<EntityType<?>> SUESSWAREN_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("suesswaren_lichter"));
    public static final EntityType<SuesswarenLichterEntity> SUESSWAREN_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        SUESSWAREN_LICHTER_KEY,
        EntityType.Builder.of(SuesswarenLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(SUESSWAREN_LICHTER_KEY));

    public static final ResourceKey<EntityType<?>> LIKOER_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("likoer_lichter"));
    public static final EntityType<LikoerLichterEntity> LIKOER_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        LIKOER_LICHTER_KEY,
        EntityType.Builder.of(LikoerLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(LIKOER_LICHTER_KEY));

    public static final ResourceKey<EntityType<?>> FISCH_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("fisch_lichter"));
    public static final EntityType<FischLichterEntity> FISCH_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        FISCH_LICHTER_KEY,
        EntityType.Builder.of(FischLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(FISCH_LICHTER_KEY));

    public static final ResourceKey<EntityType<?>> IMBISS_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("imbiss_lichter"));
    public static final EntityType<ImbissLichterEntity> IMBISS_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        IMBISS_LICHTER_KEY,
        EntityType.Builder.of(ImbissLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(IMBISS_LICHTER_KEY));

    public static final ResourceKey<EntityType<?>> BIERWAGEN_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("bierwagen_lichter"));
    public static final EntityType<BierwagenLichterEntity> BIERWAGEN_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        BIERWAGEN_LICHTER_KEY,
        EntityType.Builder.of(BierwagenLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(BIERWAGEN_LICHTER_KEY));

    public static final ResourceKey<EntityType<?>> COCKTAILBAR_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("cocktailbar_lichter"));
    public static final EntityType<CocktailbarLichterEntity> COCKTAILBAR_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        COCKTAILBAR_LICHTER_KEY,
        EntityType.Builder.of(CocktailbarLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(COCKTAILBAR_LICHTER_KEY));

    public static final ResourceKey<EntityType<?>> AUTOSCOOTER_KULISSE_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("autoscooter_kulisse"));
    /**
     * AUTOSCOOTER_KULISSE and LUKAS_KULISSE use exactly the same builder settings as the 0.5 block
     * types around them.
     */
    public static final EntityType<AutoscooterKulisseEntity> AUTOSCOOTER_KULISSE = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        AUTOSCOOTER_KULISSE_KEY,
        EntityType.Builder.of(AutoscooterKulisseEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(AUTOSCOOTER_KULISSE_KEY));

    public static final ResourceKey<EntityType<?>> LUKAS_KULISSE_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("lukas_kulisse"));
    public static final EntityType<LukasKulisseEntity> LUKAS_KULISSE = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        LUKAS_KULISSE_KEY,
        EntityType.Builder.of(LukasKulisseEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(LUKAS_KULISSE_KEY));

    public static final ResourceKey<EntityType<?>> SCHIESSBUDE_LICHTER_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("schiessbude_lichter"));
    /**
     * Last registration in the class. A new type needs its key above its field and, if it should
     * get default attributes, a matching call in register().
     */
    public static final EntityType<SchiessbudenLichterEntity> SCHIESSBUDE_LICHTER = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        SCHIESSBUDE_LICHTER_KEY,
        EntityType.Builder.of(SchiessbudenLichterEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).noSummon().clientTrackingRange(10).updateInterval(100).fireImmune()
            .build(SCHIESSBUDE_LICHTER_KEY));

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private KirmesEntities() {
    }

    /**
     * Reading the fields forces class initialisation, so all Registry.register calls above have
     * completed before any attributes are attached. The thirteen calls cover exactly the paths
     * listed in KirmesIds.ENTITIES and leave out the ten 0.5 block types. The method is
     * package-private, so only code in this package can call it.
     */
    static void register() {
        // Each ride pairs its type with the value returned by Fahrgeschaeft.createAttributes,
        // called once per type.
        FabricDefaultAttributeRegistry.register(KARUSSELL, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(KINDERKARUSSELL, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(RIESENRAD, Fahrgeschaeft.createAttributes());
        // AUTOSCOOTER takes its attributes from AutoscooterWagen.createAttributes instead of the
        // shared Fahrgeschaeft set.
        FabricDefaultAttributeRegistry.register(AUTOSCOOTER, AutoscooterWagen.createAttributes());
        FabricDefaultAttributeRegistry.register(MUSIKEXPRESS, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(FREEFALL_TOWER, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(BREAK_DANCE, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(KETTENKARUSSELL, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(POLYP, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(ADLERSCHWINGE, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(WOLKENWISCHER, Fahrgeschaeft.createAttributes());
        FabricDefaultAttributeRegistry.register(STERNENFLIEGER, Fahrgeschaeft.createAttributes());
        // HEXENTANZ comes last here although its field precedes FREEFALL_TOWER, since the call
        // order does not follow the field order.
        FabricDefaultAttributeRegistry.register(HEXENTANZ, Fahrgeschaeft.createAttributes());
    }
}
