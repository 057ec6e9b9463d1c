// Stand-in for Entity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import com.mojang.serialization.Codec;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Position, rotation and motion are stored; moving adds the motion without collisions. */
public abstract class Entity implements SyncedDataHolder, AttachmentTarget {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final EntityType<?> type;
	private Level level;
	private int id = NEXT_ID.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private double x, y, z;
	private float yRot, xRot;
	public float yRotO, xRotO;
	public double xo, yo, zo;
	private Vec3 deltaMovement = Vec3.ZERO;
	private EntityDimensions dimensions;
	private Pose pose = Pose.STANDING;
	private RemovalReason removalReason;
	private final List<Entity> passengers = new ArrayList<>();
	private Entity vehicle;
	private Component customName;
	private boolean customNameVisible, silent, noGravity, invisible, shiftKeyDown, sprinting;
	private final Set<String> tags = new HashSet<>();
	protected final RandomSource random;
	protected final SynchedEntityData entityData;
	public boolean noPhysics;
	public boolean horizontalCollision;
	public int tickCount;
	public double fallDistance;

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.random = level.getRandom();
		this.dimensions = type.getDimensions();
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		defineSynchedData(builder);
		this.entityData = builder.build();
	}

	protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

	protected abstract void readAdditionalSaveData(ValueInput input);

	protected abstract void addAdditionalSaveData(ValueOutput output);

	public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
	}

	/** Writes the uuid, position and rotation, name, flags and tags, then the subclass's data. */
	public void saveWithoutId(ValueOutput output) {
		// Keys differ from the game's: the UUID is saved as text and X, Y, Z as the raw bits of
		// each double, where the game writes an int-array UUID, Pos and Rotation lists and more
		// (Motion, FallDistance, Fire, Air), none of which this stub writes or reads.
		output.putString("UUID", uuid.toString());
		output.putLong("X", Double.doubleToLongBits(x));
		output.putLong("Y", Double.doubleToLongBits(y));
		output.putLong("Z", Double.doubleToLongBits(z));
		output.putFloat("Yaw", yRot);
		output.putFloat("Pitch", xRot);
		if (customName != null) output.store("CustomName", ComponentSerialization.CODEC, customName);
		output.putBoolean("CustomNameVisible", customNameVisible);
		output.putBoolean("Silent", silent);
		output.putBoolean("NoGravity", noGravity);
		output.putBoolean("Invisible", invisible);
		output.store("Tags", Codec.STRING.listOf(), List.copyOf(tags));
		addAdditionalSaveData(output);
	}

	public void load(ValueInput input) {
		uuid = UUID.fromString(input.getStringOr("UUID", uuid.toString()));
		setPos(Double.longBitsToDouble(input.getLongOr("X", Double.doubleToLongBits(x))),
				Double.longBitsToDouble(input.getLongOr("Y", Double.doubleToLongBits(y))),
				Double.longBitsToDouble(input.getLongOr("Z", Double.doubleToLongBits(z))));
		setYRot(input.getFloatOr("Yaw", yRot));
		setXRot(input.getFloatOr("Pitch", xRot));
		customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
		customNameVisible = input.getBooleanOr("CustomNameVisible", false);
		silent = input.getBooleanOr("Silent", false);
		noGravity = input.getBooleanOr("NoGravity", false);
		invisible = input.getBooleanOr("Invisible", false);
		tags.clear();
		tags.addAll(input.read("Tags", Codec.STRING.listOf()).orElse(List.of()));
		readAdditionalSaveData(input);
	}

	public boolean shouldBeSaved() {
		// Only the removal reason decides here; the game also skips saving a passenger and a
		// vehicle carrying exactly one player.
		return removalReason == null || removalReason.shouldSave();
	}

	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		yRotO = yRot;
		xRotO = xRot;
		tickCount++;
		for (Entity p : List.copyOf(passengers)) positionRider(p);
	}

	public void move(MoverType type, Vec3 by) {
		setPos(x + by.x, y + by.y, z + by.z);
	}

	// --- identity and type ---

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public String getStringUUID() {
		return uuid.toString();
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public RandomSource getRandom() {
		return random;
	}

	// --- position, rotation, motion ---

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	/** The position between the previous and the current tick. */
	public Vec3 getPosition(float partialTick) {
		return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(x, y, z);
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setPos(Vec3 pos) {
		setPos(pos.x, pos.y, pos.z);
	}

	public void snapTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z);
		xo = x;
		yo = y;
		zo = z;
		setYRot(yRot);
		setXRot(xRot);
		yRotO = yRot;
		xRotO = xRot;
	}

	public void teleportTo(double x, double y, double z) {
		snapTo(x, y, z, yRot, xRot);
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public float getYHeadRot() {
		return 0f;
	}

	public void setYHeadRot(float rot) {
	}

	public void setYBodyRot(float rot) {
	}

	public float getViewYRot(float partialTick) {
		return yRotO + (yRot - yRotO) * partialTick;
	}

	public float getViewXRot(float partialTick) {
		return xRotO + (xRot - xRotO) * partialTick;
	}

	public Direction getDirection() {
		return Direction.fromYRot(yRot);
	}

	public Vec3 getLookAngle() {
		return Vec3.directionFromRotation(xRot, yRot);
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 v) {
		deltaMovement = v;
	}

	public void setDeltaMovement(double x, double y, double z) {
		deltaMovement = new Vec3(x, y, z);
	}

	public void push(double x, double y, double z) {
		setDeltaMovement(deltaMovement.x + x, deltaMovement.y + y, deltaMovement.z + z);
	}

	/** Standing on a block: the block just below the feet is not air. */
	public boolean onGround() {
		// The game keeps onGround as a flag set by the last move's collisions; here the block is
		// probed 0.001 below the feet, so at y 64.0 the block at y 63 decides.
		return !level.getBlockState(BlockPos.containing(x, y - 1.0E-3, z)).isAir();
	}

	public void resetFallDistance() {
		fallDistance = 0;
	}

	public double distanceToSqr(double px, double py, double pz) {
		double dx = x - px, dy = y - py, dz = z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Vec3 v) {
		return distanceToSqr(v.x, v.y, v.z);
	}

	public double distanceToSqr(Entity e) {
		return distanceToSqr(e.x, e.y, e.z);
	}

	public float distanceTo(Entity e) {
		return (float) Math.sqrt(distanceToSqr(e));
	}

	// --- size ---

	public EntityDimensions getDefaultDimensions(Pose pose) {
		return type.getDimensions();
	}

	public EntityDimensions getDimensions(Pose pose) {
		return getDefaultDimensions(pose);
	}

	public void refreshDimensions() {
		dimensions = getDimensions(pose);
	}

	public Pose getPose() {
		return pose;
	}

	public void setPose(Pose pose) {
		this.pose = pose;
	}

	public float getBbWidth() {
		return dimensions.width();
	}

	public float getBbHeight() {
		return dimensions.height();
	}

	public double getEyeY() {
		return y + dimensions.eyeHeight();
	}

	public Vec3 getEyePosition() {
		return new Vec3(x, getEyeY(), z);
	}

	public Vec3 getEyePosition(float partialTick) {
		Vec3 p = getPosition(partialTick);
		return new Vec3(p.x, p.y + dimensions.eyeHeight(), p.z);
	}

	protected AABB makeBoundingBox(Vec3 pos) {
		return dimensions.makeBoundingBox(pos);
	}

	public AABB getBoundingBox() {
		return makeBoundingBox(position());
	}

	// --- flags, name, tags ---

	public boolean isAlive() {
		return removalReason == null;
	}

	public boolean isRemoved() {
		return removalReason != null;
	}

	public void remove(RemovalReason reason) {
		// Riders are always dropped and the level is not notified here, whereas the game stops
		// riding only for reasons that destroy the entity and reports each removal to the level's
		// entity callback.
		if (removalReason != null) return;
		removalReason = reason;
		ejectPassengers();
		stopRiding();
	}

	public void discard() {
		remove(RemovalReason.DISCARDED);
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public boolean isInvisible() {
		return invisible;
	}

	public boolean isShiftKeyDown() {
		return shiftKeyDown;
	}

	public void setShiftKeyDown(boolean down) {
		shiftKeyDown = down;
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean isSprinting() {
		return sprinting;
	}

	/** A message to this entity; only players show it. */
	public void sendSystemMessage(Component message) {
	}

	public SoundSource getSoundSource() {
		return SoundSource.NEUTRAL;
	}

	/** A player's click on this entity. */
	public InteractionResult interact(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public boolean isPushable() {
		return false;
	}

	public boolean isPickable() {
		return false;
	}

	public boolean canBeCollidedWith(Entity other) {
		return false;
	}

	public boolean shouldRenderAtSqrDistance(double distanceSqr) {
		// Always true, where the game compares the distance with a range derived from the bounding
		// box size.
		return true;
	}

	public Component getCustomName() {
		return customName;
	}

	public void setCustomName(Component name) {
		customName = name;
	}

	public boolean hasCustomName() {
		return customName != null;
	}

	public void setCustomNameVisible(boolean visible) {
		customNameVisible = visible;
	}

	public Component getName() {
		return customName != null ? customName : type.getDescription();
	}

	public Component getDisplayName() {
		return getName();
	}

	public Set<String> entityTags() {
		return tags;
	}

	public boolean addTag(String tag) {
		return tags.add(tag);
	}

	public boolean removeTag(String tag) {
		return tags.remove(tag);
	}

	public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
		if (stack.isEmpty()) return null;
		ItemEntity e = new ItemEntity(level, x, y, z, stack);
		e.setDefaultPickUpDelay();
		level.addFreshEntity(e);
		return e;
	}

	// --- riding ---

	public boolean startRiding(Entity vehicle) {
		// Unlike the game, there is no check that the vehicle itself rides this entity, directly
		// or through others, so such a loop is accepted.
		if (vehicle == this || this.vehicle == vehicle || vehicle.isRemoved() || !vehicle.canAddPassenger(this)) return false;
		stopRiding();
		this.vehicle = vehicle;
		vehicle.addPassenger(this);
		vehicle.positionRider(this);
		return true;
	}

	public void stopRiding() {
		Entity v = vehicle;
		if (v == null) return;
		vehicle = null;
		v.removePassenger(this);
		if (this instanceof LivingEntity l) setPos(v.getDismountLocationForPassenger(l));
	}

	public Entity getVehicle() {
		return vehicle;
	}

	public boolean isPassenger() {
		return vehicle != null;
	}

	public boolean isVehicle() {
		return !passengers.isEmpty();
	}

	public List<Entity> getPassengers() {
		return List.copyOf(passengers);
	}

	public Entity getFirstPassenger() {
		return passengers.isEmpty() ? null : passengers.get(0);
	}

	public boolean hasPassenger(Entity e) {
		return passengers.contains(e);
	}

	public void ejectPassengers() {
		for (Entity p : List.copyOf(passengers)) p.stopRiding();
	}

	public LivingEntity getControllingPassenger() {
		return null;
	}

	protected boolean canAddPassenger(Entity passenger) {
		return passengers.isEmpty();
	}

	protected void addPassenger(Entity passenger) {
		passengers.add(passenger);
	}

	protected void removePassenger(Entity passenger) {
		passengers.remove(passenger);
	}

	protected void positionRider(Entity passenger) {
		positionRider(passenger, Entity::setPos);
	}

	/** Puts the rider on its seat (see EntityType.passengerAttachment). */
	protected void positionRider(Entity passenger, MoveFunction move) {
		Vec3 at = passenger.getVehicleAttachmentPoint(this);
		// Only a vertical offset per seat index is added and the vehicle's yaw is ignored, whereas
		// the game turns its passenger attachment points by the vehicle's rotation.
		move.accept(passenger, x - at.x, y + type.passengerAttachment(passengers.indexOf(passenger)) - at.y, z - at.z);
	}

	/** The rider's point that sits on the seat, relative to its feet. */
	public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
		return Vec3.ZERO;
	}

	public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
		return new Vec3(x, getBoundingBox().maxY, z);
	}

	@FunctionalInterface
	public interface MoveFunction {
		void accept(Entity entity, double x, double y, double z);
	}

	public enum RemovalReason {
		KILLED(true, false),
		DISCARDED(true, false),
		UNLOADED_TO_CHUNK(false, true),
		UNLOADED_WITH_PLAYER(false, false),
		CHANGED_DIMENSION(false, false);

		private final boolean destroy, save;

		RemovalReason(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		public boolean shouldDestroy() {
			return destroy;
		}

		public boolean shouldSave() {
			return save;
		}
	}
}
