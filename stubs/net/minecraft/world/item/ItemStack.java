// Stand-in for ItemStack (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

/** An item, a count and the components of this one stack. */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0);
	/** A stack as its item's id, its count and the saved components that differ from the item's own. */
	public static final Codec<ItemStack> CODEC = new Codec<>() {
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack value) {
			Map<String, T> teile = new LinkedHashMap<>();
			for (Map.Entry<DataComponentType<?>, Object> e : value.components.entrySet()) {
				Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
				// Only component values that differ from the item's defaults are written, and a
				// component removed from the stack leaves no trace. Parsing a saved stack
				// therefore brings that component back from the item's defaults. Minecraft's stack
				// codec saves such removals in its component patch.
				if (id == null || e.getKey().codec() == null || e.getValue().equals(value.getItem().components.get(e.getKey()))) continue;
				@SuppressWarnings("unchecked") Codec<Object> c = (Codec<Object>) e.getKey().codec();
				DataResult<T> r = c.encodeStart(ops, e.getValue());
				if (r.result().isEmpty()) return DataResult.error(r.error().get().messageSupplier());
				teile.put(id.toString(), r.result().get());
			}
			Map<String, T> m = new LinkedHashMap<>();
			m.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(value.getItem()).toString()));
			m.put("count", ops.createNumeric(value.getCount()));
			if (!teile.isEmpty()) m.put("components", ops.createMap(teile));
			return DataResult.success(ops.createMap(m));
		}

		public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
			Map<String, T> m = ops.getMap(input).result().orElse(Map.of());
			Optional<Item> item = Optional.ofNullable(m.get("id")).flatMap(i -> ops.getStringValue(i).result())
					.flatMap(i -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(i)));
			if (item.isEmpty()) return DataResult.error(() -> "Unknown item: " + input);
			// Any count is accepted here, unlike Minecraft's stack codec, which accepts only
			// counts from 1 to 99.
			ItemStack s = new ItemStack(item.get(), m.containsKey("count") ? ops.getNumberValue(m.get("count")).getOrThrow().intValue() : 1);
			T teile = m.get("components");
			for (Map.Entry<String, T> e : teile == null ? Map.<String, T>of().entrySet() : ops.getMap(teile).getOrThrow().entrySet()) {
				@SuppressWarnings("unchecked") DataComponentType<Object> typ = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(Identifier.parse(e.getKey())).orElse(null);
				if (typ == null || typ.codec() == null) return DataResult.error(() -> "Unknown component: " + e.getKey());
				DataResult<Object> r = typ.codec().parse(ops, e.getValue());
				if (r.result().isEmpty()) return DataResult.error(r.error().get().messageSupplier());
				s.set(typ, r.result().get());
			}
			return DataResult.success(s);
		}
	};

	private final @Nullable Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components;

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(@Nullable ItemLike like, int count) {
		item = like == null ? null : like.asItem();
		this.count = count;
		components = item == null ? new HashMap<>() : new HashMap<>(item.components);
	}

	private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
		this.item = item;
		this.count = count;
		this.components = components;
	}

	public boolean isEmpty() {
		return item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return getItem().tags.contains(tag);
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void shrink(int n) {
		count -= n;
	}

	/** Shrinks by n unless the user is a player with infinite materials. */
	public void consume(int n, @Nullable LivingEntity user) {
		if (!(user instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
	}

	public ItemStack split(int n) {
		int taken = Math.min(n, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public ItemStack copy() {
		return copyWithCount(getCount());
	}

	public ItemStack copyWithCount(int n) {
		return isEmpty() ? EMPTY : new ItemStack(item, n, new HashMap<>(components));
	}

	/** Same item and same components: such stacks merge in an inventory. */
	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		// This compares the raw item field, so EMPTY (whose item is null) and an air stack do not
		// match here, unlike Minecraft, where any two empty stacks count as the same.
		return a.item == b.item && a.components.equals(b.components);
	}

	public int getMaxStackSize() {
		return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T get(DataComponentType<T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	/** Stores the value (null removes it) and returns the one before. */
	public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
		T before = get(type);
		if (value == null) components.remove(type);
		else components.put(type, value);
		return before;
	}

	public <T> @Nullable T remove(DataComponentType<T> type) {
		return set(type, null);
	}

	public @Nullable Component getCustomName() {
		return get(DataComponents.CUSTOM_NAME);
	}

	/** Custom name, else a written book's title, else item name, else the translated description id. */
	public Component getHoverName() {
		Component name = getCustomName();
		net.minecraft.world.item.component.WrittenBookContent buch = get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (name == null && buch != null) name = Component.literal(buch.title().raw());
		if (name == null) name = get(DataComponents.ITEM_NAME);
		return name != null ? name : Component.translatable(getItem().getDescriptionId());
	}
}
