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

	/** Holds while the block behind has a sturdy face towards the frame. */
	public boolean survives() {
		BlockPos wall = pos.relative(direction.getOpposite());
		return level().getBlockState(wall).isFaceSturdy(level(), wall, direction);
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
