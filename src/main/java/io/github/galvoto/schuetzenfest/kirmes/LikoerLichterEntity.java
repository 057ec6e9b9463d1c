/*
 * An entity with physics switched off that is tied to one counter block of the liqueur stall. On
 * the server it checks every PRUEF_TAKT ticks whether the block at its stored counter position is
 * still a LIKOER_THEKE block, and removes itself once it is not. The counter position is set by
 * erstellen or loaded from save data as a three-int array. Damage and pushing are ignored.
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

/**
 * Die unsichtbare Entity, die die Lichter des Likörstandes trägt.
 *
 * <p>Sie verschwindet, sobald die Theke, zu der sie gehört, nicht mehr steht.
 */
public class LikoerLichterEntity extends Entity {

    /** Wie oft geprüft wird, ob die Theke noch steht, in Ticks. */
    static final int PRUEF_TAKT = 20;

    /**
     * Stays BlockPos.ZERO until erstellen or a valid save sets it.
     */
    private BlockPos theke = BlockPos.ZERO;

    public LikoerLichterEntity(EntityType<? extends LikoerLichterEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /** Setzt die Entity an die Front des Standes, einen halben Block vor {@code vorn}. */
    public static LikoerLichterEntity erstellen(Level level, BlockPos vorn, Direction vorwaerts, BlockPos theke) {
        LikoerLichterEntity e = new LikoerLichterEntity(KirmesEntities.LIKOER_LICHTER, level);
        // Subtracts half a facing step: for NORTH (stepZ −1), z becomes vorn.z + 0.5 + 0.5 =
        // vorn.z + 1.0, while x stays centred at vorn.x + 0.5.
        double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
        double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
        e.setPos(x, vorn.getY(), z);
        e.setYRot(vorwaerts.toYRot());
        // An immutable copy, so later changes to a mutable position passed in do not move the
        // stored counter.
        e.theke = theke.immutable();
        return e;
    }

    public BlockPos theke() {
        return theke;
    }

    @Override
    public void tick() {
        super.tick();
        // Only on ticks 0, 20, 40 and so on, so a broken counter is noticed within 20 ticks.
        if (level() instanceof ServerLevel level
                && (tickCount % PRUEF_TAKT == 0 && !level.getBlockState(theke).is(KirmesBloecke.LIKOER_THEKE))) {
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
        // 16384 is 128 squared, so the entity renders within 128 blocks.
        return abstand < 16384.0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing tag gives an empty array, and any length other than three keeps the current
        // position.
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
