// Stand-in for Villager (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.serialization.Codec;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A villager: data, experience, what it heard of players (gossip) and a Brain that runs in customServerAiStep. */
public class Villager extends AbstractVillager {
	/** The kinds of gossip the host gives: a value counts with its weight and grows up to its cap. */
	private enum Klatsch {
		MINOR_NEGATIVE(-1, 200), TRADING(1, 25);

		final int gewicht, hoechstens;

		Klatsch(int gewicht, int hoechstens) {
			this.gewicht = gewicht;
			this.hoechstens = hoechstens;
		}
	}

	private static final Codec<Map<UUID, Map<Klatsch, Integer>>> KLATSCH_CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC,
			Codec.unboundedMap(Codec.STRING.xmap(Klatsch::valueOf, Klatsch::name), Codec.INT));
	private final Brain<Villager> brain = new Brain<>();
	/** Per player: each kind of gossip with its value. */
	private final Map<UUID, Map<Klatsch, Integer>> klatsch = new HashMap<>();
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
		input.read("Gossips", KLATSCH_CODEC).ifPresent(m -> m.forEach((wer, arten) -> klatsch.put(wer, new EnumMap<>(arten))));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putString("VillagerType", villagerData.type().unwrapKey().orElseThrow().identifier().toString());
		output.putString("Profession", villagerData.profession().unwrapKey().orElseThrow().identifier().toString());
		output.putInt("Level", villagerData.level());
		output.putInt("Xp", villagerXp);
		output.store("Gossips", KLATSCH_CODEC, klatsch);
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

	/** What the villager thinks of the player: the sum of its gossip about the player, each value times its weight. */
	public int getPlayerReputation(Player player) {
		int summe = 0;
		for (var e : klatsch.getOrDefault(player.getUUID(), Map.of()).entrySet()) summe += e.getValue() * e.getKey().gewicht;
		return summe;
	}

	private void klatschen(Player player, Klatsch art, int wert) {
		klatsch.computeIfAbsent(player.getUUID(), u -> new EnumMap<>(Klatsch.class)).merge(art, wert, (a, b) -> Math.min(a + b, art.hoechstens));
	}

	/** A player who hurts the villager is talked of badly (25 more minor negative). */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		boolean getroffen = super.hurtServer(level, source, amount);
		if (getroffen && source.getEntity() instanceof Player p) klatschen(p, Klatsch.MINOR_NEGATIVE, 25);
		return getroffen;
	}

	/** Each trade is remembered of the trading player (2 more trading). */
	@Override
	public void notifyTrade(MerchantOffer offer) {
		super.notifyTrade(offer);
		if (getTradingPlayer() != null) klatschen(getTradingPlayer(), Klatsch.TRADING, 2);
	}

	/** Forgets the POI held in that memory. */
	public void releasePoi(MemoryModuleType<GlobalPos> memory) {
		brain.eraseMemory(memory);
	}
}
