/*
 * Registers the wooden bird's entity type when the class loads, and `init` then attaches its
 * default attributes. Calling `init` reads `HOLZVOGEL`, which runs that registration first.
 */
package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Registriert den Holzvogel und seine Standard-Attribute. */
public final class ModEntities {
    public static final ResourceKey<EntityType<?>> HOLZVOGEL_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("holzvogel"));

    /**
     * The hitbox is 3.5/4 = 0.875 blocks wide and 4/4 = 1 block tall. The entity is never hurt by
     * fire. Position updates go out every 20 ticks, which suits an entity that never moves.
     */
    public static final EntityType<HolzvogelEntity> HOLZVOGEL = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            HOLZVOGEL_KEY,
            EntityType.Builder.of(HolzvogelEntity::new, MobCategory.MISC)
                    .sized(3.5f / 4, 4f / 4)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .fireImmune()
                    .build(HOLZVOGEL_KEY)
    );

    private ModEntities() {
    }

    /**
     * Call this once at startup. A Mob type needs its default attributes registered before any
     * instance is spawned.
     */
    static void init() {
        // `createAttributes` only sets max health to 1. Damage never reaches it, because
        // `hurtServer` always returns false.
        FabricDefaultAttributeRegistry.register(HOLZVOGEL, HolzvogelEntity.createAttributes());
    }
}
