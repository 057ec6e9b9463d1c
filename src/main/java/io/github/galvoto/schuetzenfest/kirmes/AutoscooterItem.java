package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/**
 * Stellt einen Autoscooter-Wagen dort auf, wo man hinklickt. Ausser im Kreativmodus wird das
 * Item dabei verbraucht.
 */
public class AutoscooterItem extends Item {

    public AutoscooterItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client nothing is placed, but SUCCESS is returned.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        Player spieler = ctx.getPlayer();

        /* Auf der Fahrbahn steht der Wagen auf deren Oberseite, sonst in der Hoehe des Klicks. */
        BlockPos klick = ctx.getClickedPos();
        // 0.0625 is one pixel, the height of the track surface above its block's bottom.
        double hoehe = level.getBlockState(klick).is(KirmesBloecke.AUTOSCOOTER_FAHRBAHN)
                ? klick.getY() + 0.0625
                : ctx.getClickLocation().y;
        /* Auf den Block vor der geklickten Flaeche, nicht in den geklickten Block. */
        BlockPos ziel = ctx.getClickedPos().relative(ctx.getClickedFace());
        Vec3 wo = new Vec3(ziel.getX() + 0.5, hoehe, ziel.getZ() + 0.5);

        // Without a player the wagon faces yaw 0.
        float drehung = spieler == null ? 0F : spieler.getYRot();
        AutoscooterWagen wagen = aufstellen(level, wo, drehung);
        if (wagen == null) {
            if (spieler instanceof ServerPlayer serverSpieler) {
                serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahrgeschaeft.kein_platz"));
            }
            return InteractionResult.FAIL;
        }

        // Without a player the item is always used up. Only a player with instabuild keeps it.
        if (spieler == null || !spieler.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }

        return InteractionResult.SUCCESS;
    }

    /** Stellt einen Wagen bei {@code wo} auf, wenn dort Platz ist; sonst {@code null}. */
    public static AutoscooterWagen aufstellen(ServerLevel level, Vec3 wo, float drehung) {
        // create may return null, and then no wagon is placed.
        var wagen = KirmesEntities.AUTOSCOOTER.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (wagen == null) return null;

        // Position and rotation must be set before the checks, because the bounding box follows
        // the position.
        wagen.snapTo(wo.x, wo.y, wo.z, drehung, 0F);
        wagen.setYBodyRot(drehung);
        wagen.setYHeadRot(drehung);

        /* Nicht in Bloecke und nicht in einen zweiten Wagen. */
        if (!level.noCollision(wagen, wagen.getBoundingBox())) return null;
        if (!level.getEntitiesOfClass(AutoscooterWagen.class, wagen.getBoundingBox()).isEmpty()) return null;

        // The sound plays only for a wagon that was actually added.
        level.addFreshEntity(wagen);
        level.playSound(null, wo.x, wo.y, wo.z, SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 1F, 1F);
        return wagen;
    }
}
