// Stand-in for BlockTags (Minecraft), written from the mod's calls: the block tags it checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockTags {
	public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld");
	public static final TagKey<Block> BEDS = tag("beds");
	public static final TagKey<Block> BLOCKS_MOTION = tag("blocks_motion");
	public static final TagKey<Block> DIRT = tag("dirt");
	public static final TagKey<Block> DOORS = tag("doors");
	public static final TagKey<Block> FENCES = tag("fences");
	public static final TagKey<Block> FENCE_GATES = tag("fence_gates");
	public static final TagKey<Block> FLOWERS = tag("flowers");
	public static final TagKey<Block> LEAVES = tag("leaves");
	public static final TagKey<Block> LOGS = tag("logs");
	public static final TagKey<Block> PLANKS = tag("planks");
	public static final TagKey<Block> SAND = tag("sand");
	public static final TagKey<Block> SAPLINGS = tag("saplings");
	public static final TagKey<Block> SLABS = tag("slabs");
	public static final TagKey<Block> STAIRS = tag("stairs");
	public static final TagKey<Block> WALLS = tag("walls");
	public static final TagKey<Block> WOODEN_STAIRS = tag("wooden_stairs");
	public static final TagKey<Block> WOOL = tag("wool");

	private static TagKey<Block> tag(String name) {
		return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
	}
}
