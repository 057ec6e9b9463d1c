/*
 * Registers the taxi entity type, the taxi stand block and its block item when the class is first
 * loaded, then register() hooks server events to them. Calling register() also forces that
 * loading, so the registry entries exist before any handler runs. Clicks on a driver villager go
 * to the taxi it rides, a tick handler removes drivers left without a taxi, and drivers are
 * refused all damage.
 */
package io.github.galvoto.schuetzenfest.taxi;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

///Registrierung von Taxi-Entity, Taxistand-Block und den zugehörigen Ereignissen.
public final class Taxi {
    public static final ResourceKey<EntityType<?>> TAXI_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, Schuetzenfest.id("taxi"));
    /**
     * The hitbox is 1.8 wide and 1.7 tall, and updateInterval(1) sends the taxi's movement to
     * clients every tick.
     */
    public static final EntityType<TaxiEntity> TAXI = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            TAXI_KEY, EntityType.Builder.of(TaxiEntity::new, MobCategory.MISC)
                    .sized(1.8F, 1.7F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .build(TAXI_KEY));

    /// Der Taxistand, an dem ein Taxi bestellt wird.
    public static final ResourceKey<Block> TAXISTAND_KEY =
            ResourceKey.create(Registries.BLOCK, Schuetzenfest.id("taxistand"));
    /**
     * Every state of the block gives light level 7, and noOcclusion keeps neighbouring block faces
     * from being culled behind it.
     */
    public static final Block TAXISTAND = Registry.register(BuiltInRegistries.BLOCK, TAXISTAND_KEY,
            new TaxistandBlock(BlockBehaviour.Properties.of()
                    .setId(TAXISTAND_KEY)
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.5F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(s -> 7)));
    public static final ResourceKey<Item> TAXISTAND_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, Schuetzenfest.id("taxistand"));
    /**
     * The item takes its name from the block's description key, so both show the same translated
     * name.
     */
    public static final Item TAXISTAND_ITEM = Registry.register(BuiltInRegistries.ITEM, TAXISTAND_ITEM_KEY,
            new BlockItem(TAXISTAND, new Item.Properties().useBlockDescriptionPrefix().setId((TAXISTAND_ITEM_KEY))));

    private Taxi() {}

    public static void register() {
        // The FabricDefaultAttributeRegistry call has to happen before any taxi is created,
        // because a living entity type without default attributes cannot be spawned.
        FabricDefaultAttributeRegistry.register(TAXI, TaxiEntity.createAttributes());
        //Ein Klick auf den Fahrer gilt als Klick auf sein Taxi.
        UseEntityCallback.EVENT.register((spieler, welt, hand, ziel, treffer) -> {
            // Only a driver that currently rides a TaxiEntity is forwarded; the pattern binds that
            // vehicle as taxi.
            if (TaxiEntity.istFahrer(ziel)
                    && ziel.getVehicle() instanceof TaxiEntity taxi) {
                return taxi.anklicken(spieler, hand);
            }
            // PASS leaves the click to other handlers and to normal villager interaction.
            return InteractionResult.PASS;
        });
        //alle 100 Ticks verwaiste Fahrer entfernen
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // With the modulo, cleanup runs once every 100 server ticks and covers every loaded
            // dimension.
            if (server.getTickCount() % 100 == 0) {
                for (ServerLevel welt : server.getAllLevels()) fahrerAufraeumen(welt);
            }
        });
        //Fahrer nehmen keinen Schaden.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(
                (wesen, quelle, menge) -> !TaxiEntity.istFahrer(wesen));
    }

    ///Entfernt Fahrer, die in keinem Taxi mehr sitzen.
    private static void fahrerAufraeumen(ServerLevel welt) {
        // This also matches drivers that ride nothing at all, since null is not an instance of
        // TaxiEntity.
        for (Villager v : welt.getEntities(EntityTypes.VILLAGER,
                tasche -> TaxiEntity.istFahrer(tasche) && !(tasche.getVehicle() instanceof TaxiEntity))) {
            v.discard();
        }
    }
}
