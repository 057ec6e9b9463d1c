// Stand-in for FireworkRocketEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A launched rocket: rises 0.5 per tick and is gone after its lifetime (30 ticks here). */
public class FireworkRocketEntity extends Projectile {
	private static final int LIFETIME = 30;

	private ItemStack stack = ItemStack.EMPTY;
	private int life;

	public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
		super(type, level);
	}

	public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
		super(EntityTypes.FIREWORK_ROCKET, level);
		setPos(x, y, z);
		this.stack = stack.copy();
	}

	@Override
	public void tick() {
		super.tick();
		setPos(getX(), getY() + 0.5, getZ());
		// At the end it is discarded without exploding, unlike the game, where the rocket bursts
		// into the explosions its stack carries and hurts entities near it.
		if (++life >= LIFETIME) discard();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
	}
}
