// Stand-in for AbstractArrow (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow: flies along its motion and falls 0.05 per tick; stops inside the first non-air block and tells it of the hit. */
public abstract class AbstractArrow extends Projectile {
	public Pickup pickup = Pickup.DISALLOWED;
	private double baseDamage = 2.0;
	private boolean inGround;

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
		super(type, level);
	}

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack weapon) {
		this(type, level);
		setOwner(owner);
		setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
		pickup = Pickup.ALLOWED;
	}

	@Override
	public void tick() {
		super.tick();
		if (inGround) return;
		// the way of one tick in steps of at most a quarter block, so a fast arrow meets every block on it
		Vec3 weg = getDeltaMovement();
		int schritte = Math.max(1, (int) Math.ceil(weg.length() / 0.25));
		for (int i = 0; i < schritte; i++) {
			move(MoverType.SELF, weg.scale(1.0 / schritte));
			BlockState s = level().getBlockState(blockPosition());
			if (!s.isAir()) {
				// the block is told of the hit on the face the arrow came through
				Vec3 zurueck = weg.reverse();
				Direction seite = Direction.getApproximateNearest((float) zurueck.x, (float) zurueck.y, (float) zurueck.z);
				inGround = true;
				setDeltaMovement(0, 0, 0);
				s.onProjectileHit(level(), s, new BlockHitResult(position(), seite, blockPosition(), false), this);
				return;
			}
		}
		setDeltaMovement(weg.x, weg.y - 0.05, weg.z);
	}

	public void setBaseDamage(double damage) {
		baseDamage = damage;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
	}

	public enum Pickup {
		DISALLOWED,
		ALLOWED,
		CREATIVE_ONLY
	}
}
