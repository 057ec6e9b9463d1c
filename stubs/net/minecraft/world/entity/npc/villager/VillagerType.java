// Stand-in for VillagerType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** A villager's regional look (plains, desert, …). */
public final class VillagerType {
	private static final String[] NAMES = {"desert", "jungle", "savanna", "snow", "swamp", "taiga", "plains"};
	public static final ResourceKey<VillagerType> PLAINS = register();

	private VillagerType() {
	}

	private static ResourceKey<VillagerType> register() {
		ResourceKey<VillagerType> key = null;
		for (String n : NAMES) {
			key = ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.withDefaultNamespace(n));
			Registry.register(BuiltInRegistries.VILLAGER_TYPE, key, new VillagerType());
		}
		return key;
	}

	/** The type whose name the biome's name contains ("snow" also for frozen and ice biomes), else plains. */
	public static ResourceKey<VillagerType> byBiome(Holder<Biome> biome) {
		String b = biome.unwrapKey().map(k -> k.identifier().toString()).orElse("");
		if (b.contains("frozen") || b.contains("ice")) b = "snow";
		for (String n : NAMES) {
			if (b.contains(n)) return ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.withDefaultNamespace(n));
		}
		return PLAINS;
	}
}
