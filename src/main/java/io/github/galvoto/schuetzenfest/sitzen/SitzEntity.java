/*
 * Physics-free seat entity that a rider mounts to sit on a block. setzen records the block and a
 * base position. schunkeln shifts the seat sideways along its yaw until a game time, after which
 * tick moves it back to the base. On the server, tick removes the seat once it has no passengers
 * or its loaded block no longer has a seat height. It is never saved and ignores damage.
 */
package io.github.galvoto.schuetzenfest.sitzen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class SitzEntity extends Entity {

	/**
	 * Stays at ZERO until setzen binds the seat to a block.
	 */
	private BlockPos block = BlockPos.ZERO;
	/**
	 * Null until setzen, or the first schunkeln, which falls back to the current position.
	 */
	private Vec3 basis;
	private boolean ausgelenkt;
	private long schunkelBis;

	public SitzEntity(EntityType<? extends SitzEntity> type, Level level) {
		super(type, level);
		noPhysics = true;
	}

	public BlockPos block() {
		return block;
	}

	void setzen(BlockPos block, Vec3 wo, float blick) {
		this.block = block.immutable();
		this.basis = wo;
		snapTo(wo.x, wo.y, wo.z, blick, 0f);
	}

	public void schunkeln(double ausschlag, long bis) {
		if (basis == null) {
			basis = position();
		}
		// Offset follows the yaw: at yaw 0 with ausschlag 0.2, x moves by +0.2; at yaw 90, z moves
		// by +0.2.
		double gier = Math.toRadians(getYRot());
		setPos(
				basis.x + Math.cos(gier) * ausschlag,
				basis.y,
				basis.z + Math.sin(gier) * ausschlag);
		// An ausschlag of 0 clears the flag, so tick does not reset again.
		ausgelenkt = ausschlag != 0;
		schunkelBis = bis;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	public void tick() {
		super.tick();

		if (ausgelenkt
				&& basis != null
				&& level().getGameTime() > schunkelBis) {
			setPos(basis.x, basis.y, basis.z);
			ausgelenkt = false;
		}

		if (!(level() instanceof ServerLevel level)) {
			return;
		}

		// While the block is unloaded, only an empty seat is removed, because its state cannot be
		// checked.
		if (getPassengers().isEmpty()
				|| level.isLoaded(block)
						&& Sitzen.sitzhoehe(level.getBlockState(block)) < 0) {
			ejectPassengers();
			discard();
		}
	}

	@Override
	public boolean shouldBeSaved() {
		return false;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	@Override
	public Vec3 getDismountLocationForPassenger(LivingEntity mitfahrer) {
		// Example: block (10, 64, 5) lets the rider off at (10.5, 65, 5.5).
		return Vec3.atBottomCenterOf(block.above());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
	}
}
