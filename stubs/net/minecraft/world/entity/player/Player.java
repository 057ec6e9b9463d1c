// Stand-in for Player (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A player: name and id from its profile, inventory (main hand = selected slot), game mode and the abilities it gives, food, cooldowns; sneaking gets it off a vehicle, touching picks items up. */
public abstract class Player extends LivingEntity {
	private static final Codec<Map<String, ItemStack>> INVENTAR = Codec.unboundedMap(Codec.STRING, ItemStack.CODEC);
	private final NameAndId profile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private GameType gameMode = GameType.SURVIVAL;
	private final FoodData foodData = new FoodData();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	private final Map<Stat<?>, Integer> stats = new HashMap<>();

	protected Player(Level level, NameAndId profile) {
		super(EntityTypes.PLAYER, level);
		this.profile = profile;
		setUUID(profile.id());
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	public GameType gameMode() {
		return gameMode;
	}

	/** The game mode and the abilities the mod reads: creative builds instantly, spectator may not build. False if the player already is in that mode. */
	public boolean setGameMode(GameType mode) {
		if (mode == gameMode) return false;
		gameMode = mode;
		abilities.instabuild = mode == GameType.CREATIVE;
		abilities.mayBuild = mode != GameType.SPECTATOR;
		return true;
	}

	@Override
	public void tick() {
		super.tick();
		cooldowns.tick();
		if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
			// sneaking while riding gets the player off
			if (isPassenger() && isShiftKeyDown()) stopRiding();
			// dropped items the player touches (its box widened by 1 sideways and 0.5 up and down)
			if (!isSpectator() && isAlive()) {
				for (ItemEntity item : sl.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1, 0.5, 1), i -> !i.isRemoved())) item.playerTouch(this);
			}
			// the game ticks the items a player carries on the server (Inventory.tick)
			for (int i = 0; i < inventory.getContainerSize(); i++) {
				ItemStack s = inventory.getItem(i);
				if (!s.isEmpty()) s.getItem().inventoryTick(s, sl, this, i == inventory.getSelectedSlot() ? EquipmentSlot.MAINHAND : null);
			}
		}
	}

	public NameAndId getGameProfile() {
		return profile;
	}

	public String getScoreboardName() {
		return profile.name();
	}

	@Override
	public Component getName() {
		return Component.literal(profile.name());
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	public FoodData getFoodData() {
		return foodData;
	}

	public ItemCooldowns getCooldowns() {
		return cooldowns;
	}

	public boolean hasInfiniteMaterials() {
		return abilities.instabuild;
	}

	public boolean mayBuild() {
		return abilities.mayBuild;
	}

	public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
		return abilities.mayBuild;
	}

	/** A line above the hotbar; a player without a connection sees nothing. */
	public void sendOverlayMessage(Component message) {
	}

	public void awardStat(Stat<?> stat) {
		stats.merge(stat, 1, Integer::sum);
	}

	public boolean isSecondaryUseActive() {
		return isShiftKeyDown();
	}

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.PLAYERS;
	}

	/** The inventory (slot number to stack) and the selected slot, besides what every living entity saves. */
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		Map<String, ItemStack> faecher = new LinkedHashMap<>();
		for (int i = 0; i < inventory.getContainerSize(); i++) if (!inventory.getItem(i).isEmpty()) faecher.put(Integer.toString(i), inventory.getItem(i));
		output.store("Inventory", INVENTAR, faecher);
		output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		input.read("Inventory", INVENTAR).ifPresent(m -> m.forEach((i, s) -> inventory.setItem(Integer.parseInt(i), s)));
		inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
	}

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
		else super.setItemSlot(slot, stack);
	}
}
