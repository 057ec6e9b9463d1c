// Stand-in for Villager (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A villager: data, experience and a Brain that runs in customServerAiStep. */
public class Villager extends AbstractVillager {
	private final Brain<Villager> brain = new Brain<>();
	private VillagerData villagerData;
	private int villagerXp;

	public Villager(EntityType<? extends Villager> type, Level level) {
		super(type, level);
		villagerData = new VillagerData(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS),
				BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMobAttributes().add(Attributes.FOLLOW_RANGE, 48.0);
	}

	public Brain<Villager> getBrain() {
		return brain;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		this.getBrain().tick(level, this);
		super.customServerAiStep(level);
	}

	/**
	 * A player's use: a grown villager with offers who trades with nobody yet starts trading with the player and opens
	 * the trading screen, titled with its name (its profession's unless it has its own).
	 */
	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (!isAlive() || isBaby() || isTrading() || getOffers().isEmpty()) return super.mobInteract(player, hand);
		if (level() instanceof ServerLevel) {
			setTradingPlayer(player);
			openTradingScreen(player, hasCustomName() ? getCustomName() : villagerData.profession().value().name());
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		villagerData = new VillagerData(
				BuiltInRegistries.VILLAGER_TYPE.get(ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.parse(input.getStringOr("VillagerType", "plains")))).<Holder<VillagerType>>map(h -> h).orElse(villagerData.type()),
				BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.parse(input.getStringOr("Profession", "none")))).<Holder<VillagerProfession>>map(h -> h).orElse(villagerData.profession()),
				input.getIntOr("Level", villagerData.level()));
		villagerXp = input.getIntOr("Xp", 0);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putString("VillagerType", villagerData.type().unwrapKey().orElseThrow().identifier().toString());
		output.putString("Profession", villagerData.profession().unwrapKey().orElseThrow().identifier().toString());
		output.putInt("Level", villagerData.level());
		output.putInt("Xp", villagerXp);
	}

	public VillagerData getVillagerData() {
		return villagerData;
	}

	/** A new profession drops the offers of the old one. */
	public void setVillagerData(VillagerData data) {
		if (data.profession().value() != villagerData.profession().value()) getOffers().clear();
		villagerData = data;
	}

	public int getVillagerXp() {
		return villagerXp;
	}

	public void setVillagerXp(int xp) {
		villagerXp = xp;
	}

	/** No gossip is kept here, so every player is unknown (0). */
	public int getPlayerReputation(Player player) {
		return 0;
	}

	/** Forgets the POI held in that memory. */
	public void releasePoi(MemoryModuleType<GlobalPos> memory) {
		brain.eraseMemory(memory);
	}
}
