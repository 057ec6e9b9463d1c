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
 * Die Lichterkette an der Fischbude als eigene Entität ohne Physik.
 *
 * Sie gehört zu einer Theke und verschwindet, sobald an deren Stelle keine Fischtheke mehr steht.
 * Schaden nimmt sie keinen, schieben lässt sie sich nicht.
 */
public class FischLichterEntity extends Entity {

    /** Alle wie viele Ticks sie nachschaut, ob ihre Theke noch steht. */
    static final int PRUEF_TAKT = 20;

    /** Die Theke, zu der die Kette gehört. */
    private BlockPos theke = BlockPos.ZERO;

    public FischLichterEntity(EntityType<? extends FischLichterEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, the entity skips movement and block collision.
        this.noPhysics = true;
    }

    public static FischLichterEntity erstellen(
            Level level, BlockPos vorn, Direction vorwaerts, BlockPos theke) {
        FischLichterEntity e = new FischLichterEntity(KirmesEntities.FISCH_LICHTER, level);
        // Mitte des Feldes, um einen halben Block gegen die Blickrichtung nach vorn gerückt.
        double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
        double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
        e.setPos(x, vorn.getY(), z);
        e.setYRot(vorwaerts.toYRot());
        // The copy keeps a mutable position passed in from shifting the stored counter later.
        e.theke = theke.immutable();
        return e;
    }

    public BlockPos theke() {
        return theke;
    }

    @Override
    public void tick() {
        super.tick();
        // Ohne Theke keine Kette.
        if (level() instanceof ServerLevel level && tickCount % PRUEF_TAKT == 0
                && !level.getBlockState(theke).is(KirmesBloecke.FISCH_THEKE)) {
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
        // The value compared is the squared distance, so the chain renders up to 128 blocks away.
        return abstand < 128.0 * 128.0;
    }

    /**
     * theke is not synced, so only the server copy knows the counter position.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Keine synchronisierten Daten.
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing or malformed entry keeps BlockPos.ZERO. The chain is then discarded at its
        // next check unless a fish counter stands there.
        int[] t = input.getIntArray("theke").orElse(new int[0]);
        if (t.length == 3) this.theke = new BlockPos(t[0], t[1], t[2]);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The order x, y, z must match the read above.
        output.putIntArray("theke", new int[] {theke.getX(), theke.getY(), theke.getZ()});
    }
}
