// Stand-in for BiomeTags (Minecraft), written from the mod's calls: the biome tags it checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
	public static final TagKey<Biome> HAS_VILLAGE_DESERT = tag("has_village_desert");
	public static final TagKey<Biome> HAS_VILLAGE_SAVANNA = tag("has_village_savanna");
	public static final TagKey<Biome> HAS_VILLAGE_TAIGA = tag("has_village_taiga");
	public static final TagKey<Biome> HAS_VILLAGE_SNOWY = tag("has_village_snowy");

	private static TagKey<Biome> tag(String name) {
		return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
	}
}
