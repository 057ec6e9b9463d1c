// Stand-in for Item (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
	/** The item of each block that has one; filled by BlockItem. */
	public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

	/** Default components every new stack of this item starts with. */
	final Map<DataComponentType<?>, Object> components;
	private final @Nullable ResourceKey<Item> id;
	private final boolean blockPrefix;
	private final @Nullable Consumable consumable;
	private final @Nullable Item remainder;
	/** The item tags it is in (vanilla tags are given to the items in {@link Items}). */
	final Set<TagKey<Item>> tags = new HashSet<>();

	public Item(Properties properties) {
		components = new LinkedHashMap<>(properties.components);
		id = properties.id;
		blockPrefix = properties.blockPrefix;
		consumable = properties.consumable;
		remainder = properties.remainder;
	}

	@Override
	public Item asItem() {
		return this;
	}

	/** "item.ns.path", or "block.ns.path" with the block prefix. */
	public String getDescriptionId() {
		if (id == null) throw new IllegalStateException("Item id not set");
		return (blockPrefix ? "block." : "item.") + id.identifier().getNamespace() + "." + id.identifier().getPath();
	}

	public ItemStack getDefaultInstance() {
		return new ItemStack(this);
	}

	public int getDefaultMaxStackSize() {
		return (Integer) components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
	}

	/** Food and drink start being used; anything else does nothing. */
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Unlike Minecraft, which reads the consumable component from the stack and refuses food
		// to a player who cannot eat, this starts using whenever the item was built with a
		// consumable, without checking hunger.
		if (consumable == null) return InteractionResult.PASS;
		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	public InteractionResult useOn(UseOnContext context) {
		return InteractionResult.PASS;
	}

	public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
	}

	public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
	}

	public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) {
		return false;
	}

	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return consumable == null ? 0 : (int) (consumable.consumeSeconds() * 20);
	}

	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return consumable == null ? ItemUseAnimation.NONE : consumable.animation();
	}

	/** Food and drink: one is used up, the leftover (e.g. a bowl) goes to the user. */
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// Unlike Minecraft, no nutrition, effects or sounds are applied here: one item is taken
		// away and the leftover is handed over, and a leftover that a full inventory cannot take
		// is not dropped.
		if (consumable == null) return stack;
		stack.consume(1, entity);
		if (remainder == null || entity instanceof Player p && p.hasInfiniteMaterials()) return stack;
		if (stack.isEmpty()) return new ItemStack(remainder);
		if (entity instanceof Player p) p.getInventory().add(new ItemStack(remainder));
		return stack;
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
	}

	public interface TooltipContext {
	}

	public static class Properties {
		final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
		@Nullable ResourceKey<Item> id;
		boolean blockPrefix;
		@Nullable FoodProperties food;
		@Nullable Consumable consumable;
		@Nullable Item remainder;
		Rarity rarity = Rarity.COMMON;

		public Properties() {
			components.put(DataComponents.MAX_STACK_SIZE, 64);
		}

		public Properties stacksTo(int size) {
			return component(DataComponents.MAX_STACK_SIZE, size);
		}

		public Properties setId(ResourceKey<Item> id) {
			this.id = id;
			return this;
		}

		public Properties useBlockDescriptionPrefix() {
			blockPrefix = true;
			return this;
		}

		public Properties food(FoodProperties food) {
			return food(food, Consumables.defaultFood().build());
		}

		public Properties food(FoodProperties food, Consumable consumable) {
			this.food = food;
			this.consumable = consumable;
			return this;
		}

		public Properties usingConvertsTo(Item remainder) {
			this.remainder = remainder;
			return this;
		}

		/**
		 * The rarity is only kept in the builder and never reaches the item, unlike Minecraft,
		 * which stores it as a component of the item's stacks.
		 */
		public Properties rarity(Rarity rarity) {
			this.rarity = rarity;
			return this;
		}

		public <T> Properties component(DataComponentType<T> type, T value) {
			components.put(type, value);
			return this;
		}
	}
}
