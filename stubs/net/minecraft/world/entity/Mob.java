// Stand-in for Mob (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A living entity with AI: each server tick runs its own AI step, then navigation and controls. */
public abstract class Mob extends LivingEntity {
	private final PathNavigation navigation = new PathNavigation(this);
	private final LookControl lookControl = new LookControl(this);
	private final MoveControl moveControl = new MoveControl(this);
	private final JumpControl jumpControl = new JumpControl(this);
	private boolean noAi, persistenceRequired;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createMobAttributes() {
		return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
	}

	@Override
	public void tick() {
		super.tick();
		if (!noAi && level() instanceof ServerLevel level) serverAiStep(level);
	}

	protected void serverAiStep(ServerLevel level) {
		// No goal or target selectors run here, and the custom step comes before navigation,
		// unlike Minecraft, which runs it after navigation.
		customServerAiStep(level);
		navigation.tick();
		moveControl.tick();
		lookControl.tick();
		jumpControl.tick();
	}

	protected void customServerAiStep(ServerLevel level) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		noAi = input.getBooleanOr("NoAI", false);
		persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("NoAI", noAi);
		output.putBoolean("PersistenceRequired", persistenceRequired);
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand) {
		// This goes straight to mobInteract, unlike Minecraft, which first handles leads and name
		// tags.
		return mobInteract(player, hand);
	}

	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public PathNavigation getNavigation() {
		return navigation;
	}

	public LookControl getLookControl() {
		return lookControl;
	}

	public MoveControl getMoveControl() {
		return moveControl;
	}

	public JumpControl getJumpControl() {
		return jumpControl;
	}

	public void setJumping(boolean jumping) {
		this.jumping = jumping;
	}

	public boolean isNoAi() {
		return noAi;
	}

	public void setNoAi(boolean noAi) {
		this.noAi = noAi;
	}

	public void setPersistenceRequired() {
		persistenceRequired = true;
	}

	public boolean removeWhenFarAway(double distanceSqr) {
		return true;
	}
}
