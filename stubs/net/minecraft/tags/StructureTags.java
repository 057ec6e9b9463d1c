// Stand-in for StructureTags (Minecraft), written from the mod's calls: the structure tags it checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureTags {
	public static final TagKey<Structure> VILLAGE = tag("village");

	private static TagKey<Structure> tag(String name) {
		return TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
	}
}
