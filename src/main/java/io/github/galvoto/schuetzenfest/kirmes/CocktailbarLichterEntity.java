/*
 * Invisible, physics-free entity that carries one cocktail bar's lights and removes itself when
 * its counter block is gone. erstellen places it half a block behind the centre of the front
 * block, turned to the facing, and stores the counter position. On the server, every twentieth
 * tick checks that block, and the position is saved and loaded as three ints.
 */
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
 * Unsichtbarer Träger der Cocktailbar-Lichter. Er prüft regelmäßig, ob die Theke
 * noch steht, und entfernt sich selbst, sobald sie fehlt.
 */
public class CocktailbarLichterEntity extends Entity {

    /**
     * Ticks between counter checks; at the usual 20 ticks per second, this is once a second.
     */
    static final int PRUEF_TAKT = 20;

    /**
     * Stays at the origin until erstellen or loading sets it.
     */
    private BlockPos theke = BlockPos.ZERO;

    public CocktailbarLichterEntity(EntityType<? extends CocktailbarLichterEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Lichter für eine Cocktailbar; verschwindet der Block bei {@code theke}, gehen sie aus. */
    public static CocktailbarLichterEntity erstellen(Level level, BlockPos vorn, Direction vorwaerts,
                                                     BlockPos theke) {
        CocktailbarLichterEntity e = new CocktailbarLichterEntity(KirmesEntities.COCKTAILBAR_LICHTER, level);
        // Steps half a block against the facing: a front block at z = 5 facing south (step z = 1)
        // gives z = 5.5 − 0.5 = 5.0.
        double x = vorn.getX() + 0.5 - vorwaerts.getStepX() * 0.5;
        double z = vorn.getZ() + 0.5 - vorwaerts.getStepZ() * 0.5;
        e.setPos(x, vorn.getY(), z);
        e.setYRot(vorwaerts.toYRot());
        // Keeps its own immutable position even if the caller passes a mutable one.
        e.theke = theke.immutable();
        return e;
    }

    public BlockPos theke() {
        return theke;
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies skip the check.
        if (level() instanceof ServerLevel level && tickCount % PRUEF_TAKT == 0) {
            if (!level.getBlockState(theke).is(FestplatzBloecke.COCKTAIL_THEKE)) {
                discard();
            }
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
        // The argument is a squared distance, so the lights render up to 160 blocks away.
        return abstand < 160.0 * 160.0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing or malformed entry leaves theke unchanged.
        int[] t = input.getIntArray("theke").orElse(new int[0]);
        if (t.length == 3) {
            theke = new BlockPos(t[0], t[1], t[2]);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putIntArray("theke", new int[]{theke.getX(), theke.getY(), theke.getZ()});
    }
}
