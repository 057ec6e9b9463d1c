// Stand-in for BlockItemStateProperties (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** Block state values an item carries to the block it places. */
public record BlockItemStateProperties(Map<Property<?>, Comparable<?>> properties) {
	public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

	public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
		Map<Property<?>, Comparable<?>> neu = new LinkedHashMap<>(properties);
		neu.put(property, value);
		return new BlockItemStateProperties(neu);
	}
}
