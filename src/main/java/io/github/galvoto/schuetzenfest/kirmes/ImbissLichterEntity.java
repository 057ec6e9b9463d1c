package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;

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
 * Lichterkette über dem Imbiss, an ihre Theke gebunden: verschwindet von selbst, wenn die Theke nicht mehr
 * steht. Keine Kollision (noPhysics).
 */
public class ImbissLichterEntity extends Entity {

    /** Takt der Prüfung auf die Theke (~1 Sekunde). */
    static final int PRUEF_TAKT = 20;

    private BlockPos theke;

    public ImbissLichterEntity(EntityType<? extends ImbissLichterEntity> typ, Level welt) {
        super(typ, welt);
        // Stays at the origin until erstellen or a saved "theke" sets it; the tick check then
        // tests that block.
        this.theke = BlockPos.ZERO;
        this.noPhysics = true;
    }

    /**
     * Ort des Kabels: 0.5 hinter der Mitte des vorderen Blocks, gegen die Blickrichtung versetzt.
     */
    public static ImbissLichterEntity erstellen(Level welt, BlockPos vorn, Direction vorwaerts, BlockPos theke) {
        ImbissLichterEntity e = new ImbissLichterEntity(KirmesEntities.IMBISS_LICHTER, welt);
        // Shifts half a block against the facing. Example: vorn x = 10, facing east (stepX 1): x =
        // 10 + 0.5 - 0.5 = 10.0, the edge toward the block behind.
        double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
        double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
        e.setPos(x, vorn.getY(), z);
        e.setYRot(vorwaerts.toYRot());
        // Stored immutable so a mutable position passed in cannot later move the binding.
        e.theke = theke.immutable();
        return e;
    }

    public BlockPos theke() {
        return theke;
    }

    @Override
    public void tick() {
        super.tick();
        // nur auf dem Server: ist die Theke entnommen, räumt das Entity sich selbst auf
        if (level() instanceof ServerLevel stufe && tickCount % PRUEF_TAKT == 0
                && !stufe.getBlockState(theke).is(FestplatzBloecke.IMBISS_THEKE)) {
            // The check runs only every PRUEF_TAKT ticks, so after the counter goes, the lights
            // can stay up to 20 ticks.
            discard();
        }
    }

    /** Nimmt keinen Schaden. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource quelle, float schaden) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /** ~128 Blöcke Sichtweite. */
    @Override
    public boolean shouldRenderAtSqrDistance(double abstand) {
        // Compared squared: 128 × 128 = 16384.
        return abstand < 16384.0;
    }

    /** Keine Entity-Daten. */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder daten) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput eingabe) {
        var t = eingabe.getIntArray("theke").orElse(new int[0]);
        // A missing key gives an empty array. Any length other than 3 keeps the current theke.
        if (t.length == 3) {
            theke = new BlockPos(t[0], t[1], t[2]);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput ausgabe) {
        // Written as x, y, z, the order readAdditionalSaveData reads back.
        ausgabe.putIntArray("theke", new int[]{theke.getX(), theke.getY(), theke.getZ()});
    }
}
