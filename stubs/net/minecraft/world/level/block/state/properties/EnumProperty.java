// Stand-in for EnumProperty (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike Minecraft, which throws, this accepts an empty value list.
 */
public final class EnumProperty<T extends Enum<T>> extends Property<T> {
	private EnumProperty(String name, List<T> values) {
		super(name, values);
	}

	public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
		return new EnumProperty<>(name, Arrays.asList(type.getEnumConstants()));
	}

	@SafeVarargs
	static <T extends Enum<T>> EnumProperty<T> create(String name, T... values) {
		return new EnumProperty<>(name, Arrays.asList(values));
	}
}
