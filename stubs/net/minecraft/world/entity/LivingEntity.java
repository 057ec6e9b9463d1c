// Stand-in for LivingEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import com.mojang.serialization.Codec;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Health, effects, equipment and attributes are stored; damage lowers health, none left kills. */
public abstract class LivingEntity extends Entity {
	/** The saved equipment: slot name to stack. */
	private static final Codec<Map<String, ItemStack>> AUSRUESTUNG = Codec.unboundedMap(Codec.STRING, ItemStack.CODEC);
	private final Map<Attribute, AttributeInstance> attributes;
	private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private float health;
	private BlockPos sleepingPos;
	public int hurtTime;
	public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
	public boolean swinging;
	protected boolean jumping;
	private ItemStack useItem = ItemStack.EMPTY;
	private InteractionHand usingHand = InteractionHand.MAIN_HAND;
	private int useItemRemaining;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		AttributeSupplier s = DefaultAttributes.getSupplier(type);
		attributes = (s != null ? s : createLivingAttributes().build()).createInstances();
		health = getMaxHealth();
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		// This living set holds only max health, scale and step height, unlike Minecraft's, which
		// also has armor, movement speed, gravity and more; getAttribute gives null for the
		// missing ones.
		return new AttributeSupplier.Builder().add(Attributes.MAX_HEALTH).add(Attributes.SCALE).add(Attributes.STEP_HEIGHT);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		health = input.getFloatOr("Health", health);
		input.read("equipment", AUSRUESTUNG).ifPresent(m -> m.forEach((slot, s) -> equipment.put(EquipmentSlot.valueOf(slot.toUpperCase(Locale.ROOT)), s)));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putFloat("Health", health);
		Map<String, ItemStack> aus = new LinkedHashMap<>();
		equipment.forEach((slot, s) -> {
			if (!s.isEmpty()) aus.put(slot.name().toLowerCase(Locale.ROOT), s);
		});
		output.store("equipment", AUSRUESTUNG, aus);
	}

	@Override
	public void tick() {
		super.tick();
		yBodyRotO = yBodyRot;
		yHeadRotO = yHeadRot;
		if (hurtTime > 0) hurtTime--;
		swinging = false;
		if (isUsingItem()) updateUsingItem();
		for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext();) {
			if (!it.next().tick()) it.remove();
		}
	}

	// --- health and damage ---

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = Math.max(0f, Math.min(health, getMaxHealth()));
	}

	public float getMaxHealth() {
		AttributeInstance a = getAttribute(Attributes.MAX_HEALTH);
		return a == null ? 0f : (float) a.getValue();
	}

	public void heal(float amount) {
		if (health > 0) setHealth(health + amount);
	}

	public boolean isDeadOrDying() {
		return health <= 0;
	}

	@Override
	public boolean isAlive() {
		return super.isAlive() && health > 0;
	}

	/** Asks the Fabric damage and death listeners; a dead entity is removed, a dead player stays. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (isRemoved() || isDeadOrDying() || amount <= 0) return false;
		if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
		// Each hit lowers health in full, unlike Minecraft, which reduces damage by armor and
		// ignores repeated hits during the invulnerable time.
		setHealth(health - amount);
		hurtTime = 10;
		if (isDeadOrDying() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
			ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
			// Removal happens at once, unlike Minecraft, where a dead mob first plays its death
			// animation.
			if (!(this instanceof Player)) remove(RemovalReason.KILLED);
		}
		return true;
	}

	// --- attributes ---

	public AttributeInstance getAttribute(Attribute attribute) {
		return attributes.get(attribute);
	}

	// --- effects ---

	public boolean addEffect(MobEffectInstance effect) {
		// An existing effect of the same kind is simply replaced, unlike Minecraft, which merges
		// the two.
		effects.put(effect.getEffect(), effect);
		return true;
	}

	public MobEffectInstance getEffect(Holder<MobEffect> effect) {
		return effects.get(effect);
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return effects.containsKey(effect);
	}

	public boolean removeEffect(Holder<MobEffect> effect) {
		return effects.remove(effect) != null;
	}

	// --- equipment ---

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	public ItemStack getMainHandItem() {
		return getItemInHand(InteractionHand.MAIN_HAND);
	}

	public ItemStack getOffhandItem() {
		return getItemInHand(InteractionHand.OFF_HAND);
	}

	public HumanoidArm getMainArm() {
		// This is always RIGHT, unlike Minecraft, where left-handed mobs and players give LEFT.
		return HumanoidArm.RIGHT;
	}

	public void swing(InteractionHand hand, SwingAnimation animation, boolean fromServer) {
		swinging = true;
	}

	// --- using an item (eating, drinking, …) ---

	/** Starts using the held item for as long as the item says. */
	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = getItemInHand(hand);
		if (stack.isEmpty() || isUsingItem()) return;
		useItem = stack;
		usingHand = hand;
		useItemRemaining = stack.getItem().getUseDuration(stack, this);
	}

	private void updateUsingItem() {
		if (getItemInHand(usingHand) != useItem) {
			stopUsingItem();
			return;
		}
		useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
		if (--useItemRemaining <= 0) {
			ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
			InteractionHand hand = usingHand;
			stopUsingItem();
			setItemInHand(hand, result);
		}
	}

	public boolean isUsingItem() {
		return !useItem.isEmpty();
	}

	public void stopUsingItem() {
		useItem = ItemStack.EMPTY;
		useItemRemaining = 0;
	}

	// --- rotation ---

	@Override
	public float getYHeadRot() {
		return yHeadRot;
	}

	@Override
	public float getViewYRot(float partialTick) {
		return yHeadRotO + (yHeadRot - yHeadRotO) * partialTick;
	}

	@Override
	public void setYHeadRot(float rot) {
		yHeadRot = rot;
	}

	@Override
	public void setYBodyRot(float rot) {
		yBodyRot = rot;
	}

	// --- sleeping, age ---

	public boolean isSleeping() {
		return sleepingPos != null;
	}

	public void startSleeping(BlockPos pos) {
		sleepingPos = pos.immutable();
		setPose(Pose.SLEEPING);
		setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
	}

	public void stopSleeping() {
		sleepingPos = null;
		setPose(Pose.STANDING);
	}

	public boolean isBaby() {
		return false;
	}

	// --- surroundings ---

	protected void doPush(Entity other) {
	}

	/** True when the block at the eyes is a full block. */
	public boolean isInWall() {
		BlockPos p = BlockPos.containing(getEyePosition());
		return level().getBlockState(p).isCollisionShapeFullBlock(level(), p);
	}

	/** Walks the line between both eyes in quarter blocks; a full block on it blocks the view. */
	public boolean hasLineOfSight(Entity other) {
		if (other.level() != level()) return false;
		Vec3 a = getEyePosition(), b = other.getEyePosition();
		// Only full blocks block the view here and range is unlimited, unlike Minecraft, which
		// casts a ray against all collision shapes and gives false past 128 blocks.
		int steps = (int) Math.ceil(Math.sqrt(a.distanceToSqr(b)) * 4);
		for (int i = 1; i < steps; i++) {
			double t = (double) i / steps;
			BlockPos p = BlockPos.containing(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
			if (level().getBlockState(p).isCollisionShapeFullBlock(level(), p)) return false;
		}
		return true;
	}
}
