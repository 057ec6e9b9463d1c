// Stand-in for IntegerProperty (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
	private IntegerProperty(String name, int min, int max) {
		super(name, IntStream.rangeClosed(min, max).boxed().toList());
	}

	public static IntegerProperty create(String name, int min, int max) {
		// Minecraft also throws for a negative min or max equal to min.
		if (max < min) throw new IllegalArgumentException("empty range for " + name);
		return new IntegerProperty(name, min, max);
	}
}
