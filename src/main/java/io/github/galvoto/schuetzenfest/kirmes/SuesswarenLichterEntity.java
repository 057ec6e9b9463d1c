package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Die Lichterkette am Süßwarenstand. Steht an ihrer Theke keine Süßwarentheke
 * mehr, entfernt sie sich selbst.
 */
public class SuesswarenLichterEntity extends Entity {

	/** Wie oft die Verbindung zur Theke geprüft wird (Ticks). */
	static final int PRUEF_TAKT = 20;

	/** Die Theke, zu der die Lichterkette gehört. */
	private BlockPos theke = BlockPos.ZERO;

	public SuesswarenLichterEntity(EntityType<? extends SuesswarenLichterEntity> typ, Level level) {
		super(typ, level);
		// With noPhysics set, blocks do not push the chain, so it can sit half a block inside the
		// stand where erstellen places it.
		this.noPhysics = true;
	}

	/**
	 * Hängt eine Lichterkette an einen Süßwarenstand. Die Kette sitzt einen halben
	 * Block hinter der Mitte von {@code vorn}, auf dessen Höhe, und schaut in
	 * Richtung {@code vorwaerts}.
	 */
	public static SuesswarenLichterEntity erstellen(Level level, BlockPos vorn, Direction vorwaerts, BlockPos theke) {
		SuesswarenLichterEntity e = new SuesswarenLichterEntity(KirmesEntities.SUESSWAREN_LICHTER, level);
		// Example: vorn (10, 64, 20) facing north (step Z −1) gives x 10.5 and z 21.0, which is
		// half a block back from vorn's centre.
		double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
		double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
		e.setPos(x, vorn.getY(), z);
		e.setYRot(vorwaerts.toYRot());
		// Stores an immutable copy, so a mutable position passed in cannot move the anchor later.
		e.theke = theke.immutable();
		return e;
	}

	/** Die Theke, zu der die Kette gehört. */
	public BlockPos theke() {
		return theke;
	}

	@Override
	public void tick() {
		super.tick();
		// Only the server checks and discards; clients just stop seeing the entity.
		if (!(level() instanceof ServerLevel level)) return;
		// Theke weg → Lichterkette verschwindet mit.
		if (tickCount % PRUEF_TAKT == 0 && !level.getBlockState(theke).is(KirmesBloecke.SUESSWAREN_THEKE)) {
			discard();
		}
	}

	// ---- unverwundbar und nicht schiebbar ----

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double abstand) {
		// Squared distance, so the chain renders up to 128 blocks away.
		return abstand < 128.0 * 128.0;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	// ---- Speichern ----

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		int[] t = input.getIntArray("theke").orElse(new int[0]);
		// Anything other than exactly three ints keeps the current value, which is BlockPos.ZERO
		// on a fresh entity.
		if (t.length == 3) theke = new BlockPos(t[0], t[1], t[2]);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putIntArray("theke", new int[]{theke.getX(), theke.getY(), theke.getZ()});
	}
}
