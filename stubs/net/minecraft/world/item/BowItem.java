// Stand-in for BowItem (Minecraft): the vanilla bow, drawn while the use key is held and shot on letting go.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Needs an arrow in the inventory (none with infinite materials); fully drawn after a second, then the arrow flies 3 blocks a tick. */
public class BowItem extends Item {
	public BowItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (pfeil(player).isEmpty() && !player.hasInfiniteMaterials()) return InteractionResult.FAIL;
		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return 72000;
	}

	/** Shoots where the player looks, as fast as the bow was drawn; a bow let go at once shoots nothing. */
	@Override
	public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) {
		if (!(entity instanceof Player spieler)) return false;
		float kraft = Math.min(1f, (getUseDuration(stack, entity) - remainingTicks) / 20f);
		ItemStack pfeil = pfeil(spieler);
		if (kraft < 0.1f || (pfeil.isEmpty() && !spieler.hasInfiniteMaterials())) return false;
		if (level instanceof ServerLevel) {
			Arrow geschoss = new Arrow(level, spieler, pfeil.isEmpty() ? new ItemStack(Items.ARROW) : pfeil.copyWithCount(1), stack);
			Vec3 blick = spieler.getLookAngle();
			geschoss.shoot(blick.x, blick.y, blick.z, kraft * 3f, 1f);
			level.addFreshEntity(geschoss);
			if (!spieler.hasInfiniteMaterials()) pfeil.shrink(1);
		}
		return true;
	}

	private static ItemStack pfeil(Player spieler) {
		for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
			ItemStack s = spieler.getInventory().getItem(i);
			if (s.is(Items.ARROW)) return s;
		}
		return ItemStack.EMPTY;
	}
}
