/*
 * Places a light anchor for the lottery booth in the world and removes it once its counter block
 * is gone. erstellen puts the entity half a block behind the front block's centre, turns it to
 * face forward and records the counter position. On the server, tick checks once a second whether
 * the block at that position is still LOSBUDE_THEKE. The counter position is saved and loaded as
 * three ints under "theke".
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
 * Die Entity für die Lichter der Losbude. Sie entfernt sich selbst, sobald
 * ihre Theke nicht mehr steht.
 */
public class LosbudenLichterEntity extends Entity {

    /** Jede Sekunde (20 Ticks) wird geprüft, ob die Theke noch steht. */
    static final int PRUEF_TAKT = 20;

    /**
     * Stays BlockPos.ZERO until erstellen sets it or a save with three ints is read.
     */
    private BlockPos theke = BlockPos.ZERO;

    public LosbudenLichterEntity(EntityType<? extends LosbudenLichterEntity> typ, Level level) {
        super(typ, level);
        // Turns off collision and movement physics, so the entity keeps the position erstellen
        // gives it.
        this.noPhysics = true;
    }

    public static LosbudenLichterEntity erstellen(Level level, BlockPos vorn, Direction vorwaerts, BlockPos theke) {
        LosbudenLichterEntity e = new LosbudenLichterEntity(KirmesEntities.LOSBUDE_LICHTER, level);
        // Von der Mitte des vorderen Blocks einen halben Block entgegen der Blickrichtung.
        double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
        // Example: the front block at z = 10 facing south (step z = +1) gives z = 10.5 - 0.5 =
        // 10.0, the block's north edge.
        double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
        e.setPos(x, vorn.getY(), z);
        e.setYRot(vorwaerts.toYRot());
        // Keeps an immutable copy, so a mutable position passed in and changed later does not move
        // the counter being checked.
        e.theke = theke.immutable();
        return e;
    }

    public BlockPos theke() {
        return theke;
    }

    @Override
    public void tick() {
        super.tick();
        // Ohne Theke verschwinden auch die Lichter.
        if (level() instanceof ServerLevel level && tickCount % PRUEF_TAKT == 0) {
            // With tickCount % 20, the check runs at ticks 0, 20, 40 and so on. The client never
            // discards on its own here.
            if (!level.getBlockState(theke).is(KirmesBloecke.LOSBUDE_THEKE)) discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource quelle, float schaden) {
        return false; // unverwundbar
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double abstand) {
        return abstand < 128.0 * 128.0; // bis 128 Blöcke sichtbar
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing tag gives an empty array, which fails the length check, so the position keeps
        // its previous value.
        int[] t = input.getIntArray("theke").orElse(new int[0]);
        if (t.length == 3) theke = new BlockPos(t[0], t[1], t[2]);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Writes x, y, z in the order that readAdditionalSaveData reads them back.
        output.putIntArray("theke", new int[]{theke.getX(), theke.getY(), theke.getZ()});
    }
}
