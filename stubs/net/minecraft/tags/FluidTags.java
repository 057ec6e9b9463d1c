// Stand-in for FluidTags (Minecraft), written from the mod's calls: the fluid tags it checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
	public static final TagKey<Fluid> LAVA = tag("lava");
	public static final TagKey<Fluid> WATER = tag("water");

	private static TagKey<Fluid> tag(String name) {
		return TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name));
	}
}
