package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.BierwagenBloecke;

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
 * Die Lichteranzeige vor der Theke eines Bierwagens. Sie ist reine Anzeige:
 * unverwundbar, nicht schiebbar, ohne Physik.
 *
 * Sie verschwindet, sobald an ihrer Thekenposition keine Theke mehr steht.
 */
public class BierwagenLichterEntity extends Entity {

    /** Alle zwanzig Ticks wird nachgeschaut, ob die Theke noch steht. */
    static final int PRUEF_TAKT = 20;

    /** Die Theke, die diese Anzeige trägt. */
    private BlockPos theke = BlockPos.ZERO;

    public BierwagenLichterEntity(EntityType<? extends BierwagenLichterEntity> typ, Level welt) {
        super(typ, welt);
        // Still hängen: es gibt nichts zu bewegen.
        this.noPhysics = true;
    }

    /** Setzt die Anzeige einen halben Block vor die Theke, in Blickrichtung ausgerichtet. */
    public static BierwagenLichterEntity erstellen(Level welt, BlockPos vorn, Direction vorwaerts, BlockPos theke) {
        BierwagenLichterEntity e = new BierwagenLichterEntity(KirmesEntities.BIERWAGEN_LICHTER, welt);
        // Sits on the face of the front block opposite the facing: vorn x=10 facing east (stepX 1)
        // gives 10.5 - 0.5 = 10.0, while stepX 0 keeps the block centre.
        double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
        double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
        e.setPos(x, vorn.getY(), z);
        e.setYRot(vorwaerts.toYRot());
        // Stored as an immutable copy so a mutable position passed in cannot move the display
        // later.
        e.theke = theke.immutable();
        return e;
    }

    /** Die Theke, die diese Anzeige trägt. */
    public BlockPos theke() {
        return theke;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server checks for the counter and removes the display; clients just show it.
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        // Steht keine Theke mehr, verschwindet die Anzeige.
        if (tickCount % PRUEF_TAKT == 0 && !sl.getBlockState(theke).is(BierwagenBloecke.THEKE)) {
            discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel welt, DamageSource quelle, float schaden) {
        // Unverwundbar.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double abstand) {
        // Compared against the squared distance, so this means 128 blocks.
        return abstand < 128.0 * 128.0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder bauer) {
        // keine synchronisierten Daten
    }

    @Override
    protected void readAdditionalSaveData(ValueInput daten) {
        // A missing or malformed array keeps the current position, which is BlockPos.ZERO for a
        // new entity. The display then vanishes at the next check unless a counter stands there.
        int[] t = daten.getIntArray("theke").orElse(new int[0]);
        if (t.length == 3) {
            this.theke = new BlockPos(t[0], t[1], t[2]);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput daten) {
        // Written as x, y, z; the reader accepts only exactly three values in this order.
        daten.putIntArray("theke", new int[]{theke.getX(), theke.getY(), theke.getZ()});
    }
}
