// Stand-in for VillagerProfession (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import com.google.common.collect.ImmutableSet;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** A job: its name, which POIs are its work site, and its work sound. */
public record VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
		ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, SoundEvent workSound, Int2ObjectMap<?> tradeSetsByLevel) {
	public static final ResourceKey<VillagerProfession> NONE = register("none");
	public static final ResourceKey<VillagerProfession> FARMER = register("farmer");
	public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd");
	public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit");

	/** The game's professions the mod names, without work sites, sounds or trades. */
	private static ResourceKey<VillagerProfession> register(String name) {
		ResourceKey<VillagerProfession> key = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
		// Requested items and secondary blocks are empty for every profession here, unlike the
		// game, where a farmer asks villagers for seeds and wheat and also works farmland.
		Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, key, new VillagerProfession(Component.translatable("entity.minecraft.villager." + name),
				p -> false, p -> false, ImmutableSet.of(), ImmutableSet.of(), null, Int2ObjectMaps.emptyMap()));
		return key;
	}
}
