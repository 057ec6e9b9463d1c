// Stand-in for BuiltinStructures (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class BuiltinStructures {
	public static final ResourceKey<Structure> VILLAGE_PLAINS = ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("village_plains"));
}
