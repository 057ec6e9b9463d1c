package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Entity-Registrierung fuer den Festschmuck. Die statischen Felder registrieren,
 * sobald {@link Festschmuck#register()} die Klasse laedt.
 */
public final class FestschmuckEntities {

    /**
     * Declared before KETTENSPANN because static fields initialize in textual order. Both register
     * and build use this same key.
     */
    public static final ResourceKey<EntityType<?>> KETTENSPANN_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("kettenspann"));

    /**
     * Das Spann-Entity der Ketten.
     * <ul> <li>{@code fireImmune()} - nimmt keinen Schaden durch Feuer und Lava.</li>
     * <li>{@code updateInterval(100)} - seltene Updates.</li>
     * <li>{@code clientTrackingRange(10)} - Reichweite der Verfolgung beim Client.</li>
     * <li>{@code noSummon()} - nicht per Befehl beschwoerbar.</li></ul>
     */
    public static final EntityType<KettenSpannEntity> KETTENSPANN = Registry.register(
            BuiltInRegistries.ENTITY_TYPE, KETTENSPANN_KEY,
            EntityType.Builder.of(KettenSpannEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .clientTrackingRange(10)
                    .updateInterval(100)
                    .fireImmune()
                    .build(KETTENSPANN_KEY));

    private FestschmuckEntities() {
    }

    /** Leer - der Aufruf aus {@link Festschmuck#register()} laedt die Klasse. */
    static void register() {
    }
}
