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
import net.minecraft.world.phys.AABB;

/**
 * Unsichtbare Marke für eine aufgestellte Autoscooter-Kulisse. Sie hängt an einem
 * Bandenblock ({@link #anker()}) und räumt sich selbst ab, sobald dort keine Bande mehr steht.
 */
public class AutoscooterKulisseEntity extends Entity {

	/** So oft (20 = sekündlich) prüft eine Kulisse, ob ihr Anker noch steht. */
	static final int PRUEF_TAKT = 20;

	/** Bandenblock, an dem die Kulisse hängt. */
	private BlockPos anker = BlockPos.ZERO;

	public AutoscooterKulisseEntity(EntityType<? extends AutoscooterKulisseEntity> typ, Level welt) {
		super(typ, welt);
		// Without physics, block collision never moves the marker away from the spot erstellen
		// computed.
		noPhysics = true;
	}

	/**
	 * Erzeugt eine Kulisse für die Bahn zwischen {@code ecke} und {@code gegenecke}, ohne sie der Welt hinzuzufügen.
	 */
	public static AutoscooterKulisseEntity erstellen(Level welt, BlockPos ecke, BlockPos gegenecke,
			BlockPos anker, net.minecraft.core.Direction vorwaerts) {

		AutoscooterKulisseEntity e = new AutoscooterKulisseEntity(KirmesEntities.AUTOSCOOTER_KULISSE, welt);
		// The +1 takes the far edge of the last block, so this is the true centre of the block
		// span, whatever the corner order. Example: x 0 and 19 give (0 + 19 + 1) / 2 = 10.0.
		double mx = (Math.min(ecke.getX(), gegenecke.getX())
				+ Math.max(ecke.getX(), gegenecke.getX()) + 1) / 2.0;
		double mz = (Math.min(ecke.getZ(), gegenecke.getZ())
				+ Math.max(ecke.getZ(), gegenecke.getZ()) + 1) / 2.0;
		// Von der Bahnmitte zehn Blöcke entgegen der Fahrtrichtung versetzt.
		double halb = 10.0;
		// Facing north (stepZ = -1), a centre z of 10.0 becomes z = 20.0. The y comes from ecke
		// alone.
		e.setPos(mx - vorwaerts.getStepX() * halb, ecke.getY(),
				mz - vorwaerts.getStepZ() * halb);
		e.setYRot(vorwaerts.toYRot());
		// An immutable copy keeps a mutable position passed by the caller from moving the anchor
		// later.
		e.anker = anker.immutable();
		return e;
	}

	/**
	 * Stellt eine Kulisse in der Welt auf, wenn der Anker geladen ist, eine Bande trägt und
	 * in der Nähe noch keine Kulisse steht.
	 *
	 * @return die neue Kulisse oder {@code null}
	 */
	public static AutoscooterKulisseEntity aufstellen(ServerLevel welt, BlockPos ecke, BlockPos gegenecke,
			BlockPos anker, net.minecraft.core.Direction vorwaerts) {

		// The loaded check comes first, so the block state is only read in a loaded chunk.
		if (!welt.isLoaded(anker) || !welt.getBlockState(anker).is(KirmesBloecke.AUTOSCOOTER_BANDE)) {
			return null;
		}

		AutoscooterKulisseEntity neu = erstellen(welt, ecke, gegenecke, anker, vorwaerts);
		// The new marker is not in the world yet, so it never counts itself here. Any marker whose
		// box touches its block position grown by 2 blocks blocks the placement.
		if (!welt.getEntitiesOfClass(AutoscooterKulisseEntity.class,
				new AABB(neu.blockPosition()).inflate(2.0)).isEmpty()) {
			return null; // Hier steht schon eine Kulisse.
		}
		welt.addFreshEntity(neu);
		return neu;
	}

	/** Der Bandenblock, an dem die Kulisse hängt. */
	public BlockPos anker() {
		return anker;
	}

	/**
	 * The anchor is checked only on the server and only every PRUEF_TAKT ticks. While the anchor
	 * chunk is unloaded, the marker always stays.
	 */
	@Override
	public void tick() {
		super.tick();

		// Ist die Bande am geladenen Anker verschwunden, räumt sich die Kulisse selbst ab.
		if (level() instanceof ServerLevel welt && tickCount % PRUEF_TAKT == 0
				&& welt.isLoaded(anker)
				&& !welt.getBlockState(anker).is(KirmesBloecke.AUTOSCOOTER_BANDE)) {
			discard();
		}
	}

	// Unverwundbar und nicht schiebbar.
	@Override
	public boolean hurtServer(ServerLevel welt, DamageSource quelle, float schaden) {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double abstand) {
		// The argument is already squared, so this means closer than 160 blocks.
		return abstand < 160.0 * 160.0; // weit sichtbar
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder daten) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput merker) {
		// If the array is missing or its length is not 3, anker keeps its current value
		// (BlockPos.ZERO for a fresh entity).
		int[] a = merker.getIntArray("anker").orElse(new int[0]);
		if (a.length == 3) {
			anker = new BlockPos(a[0], a[1], a[2]);
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput merker) {
		// The order x, y, z must match readAdditionalSaveData.
		merker.putIntArray("anker", new int[] { anker.getX(), anker.getY(), anker.getZ() });
	}
}
