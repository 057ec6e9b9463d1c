/*
 * Registers the coach entity type under the mod's id "koenigskutsche" while the class initializes,
 * and attaches its default attributes in register(). Calling register() first loads the class, so
 * the type is already in the registry when its attributes are added.
 */
package io.github.galvoto.schuetzenfest.umzug;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Die Entity-Typen des Festumzugs.
 */
public final class UmzugEntities {

    /**
     * The same key goes both to Registry.register and to the builder's build, so the registered id
     * and the type's own key agree.
     */
    public static final ResourceKey<EntityType<?>> KUTSCHE_KEY =
            ResourceKey.create(
                    Registries.ENTITY_TYPE,
                    Schuetzenfest.id("koenigskutsche"));

    /** Die Königskutsche; der Builder bekommt ihren Registrierungsschlüssel. */
    public static final EntityType<KutscheEntity> KUTSCHE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            KUTSCHE_KEY,
            EntityType.Builder.of(KutscheEntity::new, MobCategory.MISC)
                    .sized(2.4F, 2.0F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .fireImmune()
                    .build(KUTSCHE_KEY));

    private UmzugEntities() {
    }

    public static void register() {
        FabricDefaultAttributeRegistry.register(KUTSCHE, KutscheEntity.createAttributes());
    }
}
