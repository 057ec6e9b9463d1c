// Stand-in for ItemFrame (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A frame hanging in a block space, facing away from the wall behind it, holding one stack. */
public class ItemFrame extends Entity {
	private BlockPos pos = BlockPos.ZERO;
	private Direction direction = Direction.SOUTH;
	private ItemStack item = ItemStack.EMPTY;

	public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
		super(type, level);
	}

	public ItemFrame(Level level, BlockPos pos, Direction direction) {
		super(EntityTypes.ITEM_FRAME, level);
		this.pos = pos.immutable();
		this.direction = direction;
		setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		setYRot(direction.toYRot());
	}

	/**
	 * Holds while its block space has nothing solid in it, the block behind has a sturdy face towards the frame and no
	 * other frame overlaps it: one frame per spot.
	 */
	public boolean survives() {
		BlockPos wall = pos.relative(direction.getOpposite());
		return level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()
				&& level().getBlockState(wall).isFaceSturdy(level(), wall, direction)
				&& level().getEntitiesOfClass(ItemFrame.class, getBoundingBox(), andere -> andere != this).isEmpty();
	}

	/** A board 1/16 thick and 12/16 square, lying against the wall behind it. */
	@Override
	protected AABB makeBoundingBox(Vec3 position) {
		double tief = 0.5 - 1 / 32.0;
		Vec3 mitte = Vec3.atCenterOf(pos).add(-direction.getStepX() * tief, -direction.getStepY() * tief, -direction.getStepZ() * tief);
		double x = direction.getAxis() == Direction.Axis.X ? 1 / 16.0 : 12 / 16.0;
		double y = direction.getAxis() == Direction.Axis.Y ? 1 / 16.0 : 12 / 16.0;
		double z = direction.getAxis() == Direction.Axis.Z ? 1 / 16.0 : 12 / 16.0;
		return AABB.ofSize(mitte, x, y, z);
	}

	public ItemStack getItem() {
		return item;
	}

	public void setItem(ItemStack stack, boolean update) {
		item = stack;
	}

	/** No sound is played by the stand-in. */
	public void playPlacementSound() {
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

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		spawnAtLocation(level, item);
		item = ItemStack.EMPTY;
		return true;
	}
}
