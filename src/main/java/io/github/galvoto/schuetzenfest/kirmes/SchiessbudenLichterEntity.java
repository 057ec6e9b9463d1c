/*
 * An entity without physics, tied to the position of a counter block. erstellen() places it on one
 * face of a given block, turned towards the given direction. On the server, every 20 ticks it
 * checks that the stored position still holds a SCHIESSBUDE_THEKE block, and it discards itself if
 * not. The position is saved as a three-int array and read back on load, so the check also works
 * after a reload. It ignores damage and pushing.
 */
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

public class SchiessbudenLichterEntity extends Entity {

    /** Takt der Existenzprüfung. */
    static final int PRUEF_TAKT = 20;

    private BlockPos theke = BlockPos.ZERO;

    public SchiessbudenLichterEntity(EntityType<? extends SchiessbudenLichterEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Setzt die Lichter an die Vorderkante von {@code vorn} und merkt sich die Theke. */
    public static SchiessbudenLichterEntity erstellen(Level level, BlockPos vorn, Direction vorwaerts, BlockPos theke) {
        SchiessbudenLichterEntity e = new SchiessbudenLichterEntity(KirmesEntities.SCHIESSBUDE_LICHTER, level);
        // Half a block back against vorwaerts from the block centre: facing north (step z -1)
        // gives z = vorn.z + 1.0, the block's south face.
        double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
        double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
        e.setPos(x, vorn.getY(), z);
        e.setYRot(vorwaerts.toYRot());
        // Stored immutable so a later change to the caller's position object cannot move the
        // reference.
        e.theke = theke.immutable();
        return e;
    }

    public BlockPos theke() {
        return theke;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Only every 20th tick does the block lookup; a missing counter removes the entity.
        if (tickCount % PRUEF_TAKT == 0 && !level.getBlockState(theke).is(KirmesBloecke.SCHIESSBUDE_THEKE)) {
            discard();
        }
    }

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
        // Renders within 128 blocks, squared distance 16384.
        return abstand < 128 * 128;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing or wrong-length entry keeps the current value, BlockPos.ZERO for a fresh
        // entity.
        int[] t = input.getIntArray("theke").orElse(new int[0]);
        if (t.length == 3) {
            theke = new BlockPos(t[0], t[1], t[2]);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putIntArray("theke", new int[] {theke.getX(), theke.getY(), theke.getZ()});
    }
}
