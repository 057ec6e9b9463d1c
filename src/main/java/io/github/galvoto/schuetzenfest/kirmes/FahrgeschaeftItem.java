/*
 * Places a ride entity when the item is used on a block, working only on the server. It builds the
 * entity centered on the block next to the clicked face, turns it to face the player and prepares
 * it. It spawns the ride only if its bounding box touches no block collision and overlaps no other
 * ride. Otherwise it shows the player an overlay message and fails.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/** Stellt per Rechtsklick auf einen Block ein Fahrgeschäft auf, wenn dort Platz ist. */
public class FahrgeschaeftItem extends Item {

  /**
   * Resolved only at use time, so the entity type is looked up when the item is actually used.
   */
  private final Supplier<EntityType<? extends Fahrgeschaeft>> typ;

  public FahrgeschaeftItem(
      Properties properties, Supplier<EntityType<? extends Fahrgeschaeft>> typ) {
    super(properties);
    this.typ = typ;
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    if (!(context.getLevel() instanceof ServerLevel level))
      return InteractionResult.SUCCESS; // Client: Armschwung animieren
    Player spieler = context.getPlayer();
    // Clicking the top face of a block at y=64 gives a floor position at y=65.
    BlockPos boden = context.getClickedPos().relative(context.getClickedFace());
    Vec3 pos = new Vec3(boden.getX() + 0.5, boden.getY(), boden.getZ() + 0.5);
    Fahrgeschaeft neu = typ.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
    if (neu == null) return InteractionResult.FAIL;
    // Adding 180 turns the ride back toward the player: a player yaw of 90 gives 270.
    float blick = spieler == null ? 0 : spieler.getYRot() + 180F; // auf den Spieler schauen
    neu.snapTo(pos.x, pos.y, pos.z, blick, 0F);
    neu.setYHeadRot(blick);
    neu.setYBodyRot(blick);
    // Both setup calls run before the space check, so whatever they set on the entity is in place
    // when its bounding box is tested below.
    neu.huelleErlauben();
    neu.beimAufstellen(level);
    // Passt die Hülle nicht auf den Platz (Hindernis oder schon ein Fahrgeschäft da)?
    if (!level.noCollision(neu, neu.getBoundingBox())
        || !level.getEntitiesOfClass(Fahrgeschaeft.class, neu.getBoundingBox()).isEmpty()) {
      if (spieler instanceof ServerPlayer sp)
        sp.sendOverlayMessage(
            Component.translatable("meldung.schuetzenfest.fahrgeschaeft.kein_platz"));
      return InteractionResult.FAIL;
    }
    level.addFreshEntity(neu);
    level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1F, 0.8F);
    // Without a player the stack still shrinks; only a player with instabuild keeps the item.
    if (spieler == null || !spieler.getAbilities().instabuild) context.getItemInHand().shrink(1);
    return InteractionResult.SUCCESS;
  }
}
