// Stand-in for DataComponents (Minecraft), written from the mod's calls: the game's components, registered under
// their ids; those a saved stack keeps have a codec.
package net.minecraft.core.component;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class DataComponents {
	public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.intRange(1, 99));
	public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.CODEC);
	public static final DataComponentType<Component> ITEM_NAME = register("item_name", ComponentSerialization.CODEC);
	public static final DataComponentType<ItemLore> LORE = register("lore", ComponentSerialization.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines));
	public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color", Codec.INT.xmap(DyedItemColor::new, DyedItemColor::rgb));
	/**
	 * The game saves custom_data, block_state, banner_patterns and fireworks with their own
	 * codecs; here all four get null, the mark of a component that is not saved.
	 */
	public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", null);
	public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data", RecordCodecBuilder.create(i -> i.group(
			Codec.FLOAT.listOf().optionalFieldOf("floats", List.of()).forGetter(CustomModelData::floats),
			Codec.BOOL.listOf().optionalFieldOf("flags", List.of()).forGetter(CustomModelData::flags),
			Codec.STRING.listOf().optionalFieldOf("strings", List.of()).forGetter(CustomModelData::strings),
			Codec.INT.listOf().optionalFieldOf("colors", List.of()).forGetter(CustomModelData::colors)).apply(i, CustomModelData::new)));
	/**
	 * Unlike the game, which limits title to 32 characters and generation to 0 through 3, these
	 * fields take any string and int.
	 */
	public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content", RecordCodecBuilder.create(i -> i.group(
			Filterable.codec(Codec.STRING).fieldOf("title").forGetter(WrittenBookContent::title),
			Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
			Codec.INT.optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
			Filterable.codec(ComponentSerialization.CODEC).listOf().optionalFieldOf("pages", List.of()).forGetter(WrittenBookContent::pages),
			Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)).apply(i, WrittenBookContent::new)));
	public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state", null);
	public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns", null);
	public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks", null);

	private DataComponents() {
	}

	private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
		return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), DataComponentType.<T>builder().persistent(codec).build());
	}
}
