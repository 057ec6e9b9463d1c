// Stand-in for DataComponents (Minecraft), written from the mod's calls.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class DataComponents {
	public static final DataComponentType<Integer> MAX_STACK_SIZE = DataComponentType.<Integer>builder().build();
	public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder().build();
	public static final DataComponentType<Component> ITEM_NAME = DataComponentType.<Component>builder().build();
	public static final DataComponentType<ItemLore> LORE = DataComponentType.<ItemLore>builder().build();
	public static final DataComponentType<DyedItemColor> DYED_COLOR = DataComponentType.<DyedItemColor>builder().build();
	public static final DataComponentType<CustomData> CUSTOM_DATA = DataComponentType.<CustomData>builder().build();
	public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = DataComponentType.<CustomModelData>builder().build();
	public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = DataComponentType.<WrittenBookContent>builder().build();
	public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = DataComponentType.<BlockItemStateProperties>builder().build();
	public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS = DataComponentType.<BannerPatternLayers>builder().build();
	public static final DataComponentType<Fireworks> FIREWORKS = DataComponentType.<Fireworks>builder().build();

	private DataComponents() {
	}
}
