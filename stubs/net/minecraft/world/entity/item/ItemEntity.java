// Stand-in for ItemEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A dropped stack: despawns after 6000 ticks unless unlimited; a target player alone may pick it up. */
public class ItemEntity extends Entity {
	private static final int LIFETIME = 6000, DEFAULT_PICKUP_DELAY = 10;

	private ItemStack item = ItemStack.EMPTY;
	private int age, pickupDelay;
	private boolean unlimited;
	private UUID target;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(level, x, y, z, stack, 0, 0, 0);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
		super(EntityTypes.ITEM, level);
		setPos(x, y, z);
		setDeltaMovement(dx, dy, dz);
		item = stack;
	}

	@Override
	public void tick() {
		super.tick();
		if (pickupDelay > 0) pickupDelay--;
		if (!unlimited && ++age >= LIFETIME) discard();
	}

	/** On the server, into the player's inventory if it may take it now; what doesn't fit stays on the ground. */
	public void playerTouch(Player player) {
		if (level().isClientSide() || pickupDelay > 0 || target != null && !target.equals(player.getUUID())) return;
		player.getInventory().add(item);
		if (item.isEmpty()) discard();
	}

	public ItemStack getItem() {
		return item;
	}

	public void setUnlimitedLifetime() {
		unlimited = true;
	}

	public void setDefaultPickUpDelay() {
		pickupDelay = DEFAULT_PICKUP_DELAY;
	}

	public void setNoPickUpDelay() {
		pickupDelay = 0;
	}

	public void setTarget(UUID target) {
		this.target = target;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		age = input.getIntOr("Age", age);
		String t = input.getStringOr("Owner", "");
		target = t.isEmpty() ? null : UUID.fromString(t);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Only age and owner are stored; the game also saves the stack, pickup delay and health.
		output.putInt("Age", age);
		if (target != null) output.putString("Owner", target.toString());
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Any damage removes it here; the game's item has 5 health and resists some damage.
		discard();
		return true;
	}
}
