// Stand-in for Blocks (Minecraft), written from the mod's calls: the vanilla blocks it names, with plain properties and their vanilla tags.
package net.minecraft.world.level.block;

import java.util.Collections;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * Tags are attached here through reg rather than loaded from data, so a block carries only the
 * tags named on its own line, while the game's data gives many more, such as mining tags.
 */
public class Blocks {
	/**
	 * A plain Block without noLootTable, where the game uses an AirBlock that has no loot table.
	 */
	public static final Block AIR = reg(new Block(p("air").air().noCollision().replaceable()));
	public static final Block STONE = reg(b("stone", MapColor.STONE, 1.5F, SoundType.STONE), BlockTags.BASE_STONE_OVERWORLD);
	/**
	 * Grass, podzol and mycelium are plain blocks here, without the snowy property the game's
	 * versions have.
	 */
	public static final Block GRASS_BLOCK = reg(b("grass_block", MapColor.GRASS, 0.6F, SoundType.GRASS), BlockTags.DIRT);
	public static final Block DIRT = reg(b("dirt", MapColor.DIRT, 0.5F, SoundType.GRAVEL), BlockTags.DIRT);
	public static final Block COARSE_DIRT = reg(b("coarse_dirt", MapColor.DIRT, 0.5F, SoundType.GRAVEL), BlockTags.DIRT);
	public static final Block ROOTED_DIRT = reg(b("rooted_dirt", MapColor.DIRT, 0.5F, SoundType.GRAVEL), BlockTags.DIRT);
	public static final Block PODZOL = reg(b("podzol", MapColor.DIRT, 0.5F, SoundType.GRAVEL), BlockTags.DIRT);
	public static final Block MYCELIUM = reg(b("mycelium", MapColor.COLOR_PURPLE, 0.6F, SoundType.GRASS), BlockTags.DIRT);
	public static final Block MOSS_BLOCK = reg(b("moss_block", MapColor.COLOR_GREEN, 0.1F, SoundType.GRASS), BlockTags.DIRT);
	public static final Block MUD = reg(b("mud", MapColor.COLOR_GRAY, 0.5F, SoundType.STONE), BlockTags.DIRT);
	public static final Block PACKED_MUD = reg(b("packed_mud", MapColor.DIRT, 1.0F, SoundType.STONE));
	public static final Block DIRT_PATH = reg(b("dirt_path", MapColor.DIRT, 0.65F, SoundType.GRASS));
	/**
	 * A plain block with no moisture property, unlike the game's farmland.
	 */
	public static final Block FARMLAND = reg(b("farmland", MapColor.DIRT, 0.6F, SoundType.GRAVEL));
	public static final Block CLAY = reg(b("clay", MapColor.CLAY, 0.6F, SoundType.GRAVEL));
	/**
	 * Gravel and the sands are plain blocks here, so they do not fall as the game's falling blocks
	 * do.
	 */
	public static final Block GRAVEL = reg(b("gravel", MapColor.STONE, 0.6F, SoundType.GRAVEL));
	public static final Block SUSPICIOUS_GRAVEL = reg(b("suspicious_gravel", MapColor.STONE, 0.25F, SoundType.GRAVEL));
	public static final Block SAND = reg(b("sand", MapColor.SAND, 0.5F, SoundType.SAND), BlockTags.SAND);
	public static final Block RED_SAND = reg(b("red_sand", MapColor.COLOR_ORANGE, 0.5F, SoundType.SAND), BlockTags.SAND);
	public static final Block SUSPICIOUS_SAND = reg(b("suspicious_sand", MapColor.SAND, 0.25F, SoundType.SAND), BlockTags.SAND);
	public static final Block SANDSTONE = reg(b("sandstone", MapColor.SAND, 0.8F, SoundType.STONE));
	public static final Block CUT_SANDSTONE = reg(b("cut_sandstone", MapColor.SAND, 0.8F, SoundType.STONE));
	public static final Block SMOOTH_SANDSTONE = reg(b("smooth_sandstone", MapColor.SAND, 2.0F, SoundType.STONE));
	public static final Block RED_SANDSTONE = reg(b("red_sandstone", MapColor.COLOR_ORANGE, 0.8F, SoundType.STONE));
	/**
	 * Has no layers property, unlike the game's snow layer block.
	 */
	public static final Block SNOW = reg(new Block(p("snow").mapColor(MapColor.SNOW).strength(0.1F).sound(SoundType.SNOW).replaceable()));
	public static final Block SNOW_BLOCK = reg(b("snow_block", MapColor.SNOW, 0.2F, SoundType.SNOW));
	public static final Block POWDER_SNOW = reg(new Block(p("powder_snow").mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.SNOW).noCollision()));
	public static final Block ICE = reg(new Block(p("ice").mapColor(MapColor.ICE).strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
	public static final Block CALCITE = reg(b("calcite", MapColor.TERRACOTTA_WHITE, 0.75F, SoundType.STONE));
	public static final Block DRIPSTONE_BLOCK = reg(b("dripstone_block", MapColor.TERRACOTTA_BROWN, 1.5F, SoundType.STONE));
	/**
	 * A plain block with no tip or thickness properties, unlike the game's pointed dripstone.
	 */
	public static final Block POINTED_DRIPSTONE = reg(new Block(p("pointed_dripstone").mapColor(MapColor.TERRACOTTA_BROWN).strength(1.5F).noOcclusion()));
	public static final Block SMOOTH_BASALT = reg(b("smooth_basalt", MapColor.COLOR_BLACK, 1.25F, SoundType.STONE));
	public static final Block MAGMA_BLOCK = reg(new Block(p("magma_block").mapColor(MapColor.COLOR_RED).strength(0.5F).lightLevel(s -> 3)));
	public static final Block POLISHED_GRANITE = reg(b("polished_granite", MapColor.TERRACOTTA_ORANGE, 1.5F, SoundType.STONE), BlockTags.BASE_STONE_OVERWORLD);
	public static final Block POLISHED_DIORITE = reg(b("polished_diorite", MapColor.QUARTZ, 1.5F, SoundType.STONE), BlockTags.BASE_STONE_OVERWORLD);
	public static final Block TERRACOTTA = reg(b("terracotta", MapColor.COLOR_ORANGE, 1.25F, SoundType.STONE));
	public static final Block COBBLESTONE = reg(b("cobblestone", MapColor.STONE, 2.0F, SoundType.STONE));
	public static final Block STONE_BRICKS = reg(b("stone_bricks", MapColor.STONE, 1.5F, SoundType.STONE));
	public static final Block BRICKS = reg(b("bricks", MapColor.COLOR_RED, 2.0F, SoundType.STONE));
	public static final Block SMOOTH_STONE = reg(b("smooth_stone", MapColor.STONE, 2.0F, SoundType.STONE));
	public static final Block GOLD_BLOCK = reg(b("gold_block", MapColor.GOLD, 3.0F, SoundType.METAL));
	/** The stand-in world's one power source: it powers the six blocks around it (Level.hasNeighborSignal). */
	public static final Block REDSTONE_BLOCK = reg(b("redstone_block", MapColor.FIRE, 5.0F, SoundType.METAL));
	public static final Block GLOWSTONE = reg(new Block(p("glowstone").mapColor(MapColor.SAND).strength(0.3F).sound(SoundType.GLASS).lightLevel(s -> 15)));
	public static final Block OAK_PLANKS = reg(b("oak_planks", MapColor.WOOD, 2.0F, SoundType.WOOD), BlockTags.PLANKS);
	public static final Block SPRUCE_PLANKS = reg(b("spruce_planks", MapColor.COLOR_BROWN, 2.0F, SoundType.WOOD), BlockTags.PLANKS);
	public static final Block BIRCH_PLANKS = reg(b("birch_planks", MapColor.SAND, 2.0F, SoundType.WOOD), BlockTags.PLANKS);
	public static final Block ACACIA_PLANKS = reg(b("acacia_planks", MapColor.COLOR_ORANGE, 2.0F, SoundType.WOOD), BlockTags.PLANKS);
	public static final Block DARK_OAK_PLANKS = reg(b("dark_oak_planks", MapColor.COLOR_BROWN, 2.0F, SoundType.WOOD), BlockTags.PLANKS);
	public static final Block WARPED_PLANKS = reg(b("warped_planks", MapColor.COLOR_CYAN, 2.0F, SoundType.WOOD), BlockTags.PLANKS);
	public static final Block OAK_LOG = reg(new RotatedPillarBlock(p("oak_log").mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
	public static final Block STRIPPED_OAK_LOG = reg(new RotatedPillarBlock(p("stripped_oak_log").mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
	public static final Block SPRUCE_LOG = reg(new RotatedPillarBlock(p("spruce_log").mapColor(MapColor.COLOR_BROWN).strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
	public static final Block STRIPPED_SPRUCE_LOG = reg(new RotatedPillarBlock(p("stripped_spruce_log").mapColor(MapColor.COLOR_BROWN).strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
	public static final Block ACACIA_LOG = reg(new RotatedPillarBlock(p("acacia_log").mapColor(MapColor.COLOR_ORANGE).strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
	public static final Block STRIPPED_ACACIA_LOG = reg(new RotatedPillarBlock(p("stripped_acacia_log").mapColor(MapColor.COLOR_ORANGE).strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
	public static final Block OAK_FENCE = reg(new FenceBlock(p("oak_fence").mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)), BlockTags.FENCES);
	public static final Block BIRCH_LOG = reg(new RotatedPillarBlock(p("birch_log").mapColor(MapColor.SAND).strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
	public static final Block SPRUCE_FENCE = reg(new FenceBlock(p("spruce_fence").mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)), BlockTags.FENCES);
	public static final Block BIRCH_FENCE = reg(new FenceBlock(p("birch_fence").mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)), BlockTags.FENCES);
	public static final Block ACACIA_FENCE = reg(new FenceBlock(p("acacia_fence").mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)), BlockTags.FENCES);
	public static final Block OAK_STAIRS = reg(new StairBlock(OAK_PLANKS.defaultBlockState(), p("oak_stairs").mapColor(OAK_PLANKS.properties().mapColor).strength(OAK_PLANKS.properties().destroyTime).sound(OAK_PLANKS.properties().soundType)), BlockTags.STAIRS, BlockTags.WOODEN_STAIRS);
	public static final Block SPRUCE_STAIRS = reg(new StairBlock(SPRUCE_PLANKS.defaultBlockState(), p("spruce_stairs").mapColor(SPRUCE_PLANKS.properties().mapColor).strength(SPRUCE_PLANKS.properties().destroyTime).sound(SPRUCE_PLANKS.properties().soundType)), BlockTags.STAIRS, BlockTags.WOODEN_STAIRS);
	public static final Block ACACIA_STAIRS = reg(new StairBlock(ACACIA_PLANKS.defaultBlockState(), p("acacia_stairs").mapColor(ACACIA_PLANKS.properties().mapColor).strength(ACACIA_PLANKS.properties().destroyTime).sound(ACACIA_PLANKS.properties().soundType)), BlockTags.STAIRS, BlockTags.WOODEN_STAIRS);
	public static final Block SPRUCE_SLAB = reg(new SlabBlock(p("spruce_slab").mapColor(MapColor.COLOR_BROWN).strength(2.0F).sound(SoundType.WOOD)), BlockTags.SLABS);
	public static final Block SMOOTH_STONE_SLAB = reg(new SlabBlock(p("smooth_stone_slab").mapColor(MapColor.STONE).strength(2.0F)), BlockTags.SLABS);
	public static final Block COBBLESTONE_STAIRS = reg(new StairBlock(COBBLESTONE.defaultBlockState(), p("cobblestone_stairs").mapColor(COBBLESTONE.properties().mapColor).strength(COBBLESTONE.properties().destroyTime).sound(COBBLESTONE.properties().soundType)), BlockTags.STAIRS);
	public static final Block SANDSTONE_STAIRS = reg(new StairBlock(SANDSTONE.defaultBlockState(), p("sandstone_stairs").mapColor(SANDSTONE.properties().mapColor).strength(SANDSTONE.properties().destroyTime).sound(SANDSTONE.properties().soundType)), BlockTags.STAIRS);
	public static final Block SMOOTH_SANDSTONE_STAIRS = reg(new StairBlock(SMOOTH_SANDSTONE.defaultBlockState(), p("smooth_sandstone_stairs").mapColor(SMOOTH_SANDSTONE.properties().mapColor).strength(SMOOTH_SANDSTONE.properties().destroyTime).sound(SMOOTH_SANDSTONE.properties().soundType)), BlockTags.STAIRS);
	public static final Block STONE_BRICK_STAIRS = reg(new StairBlock(STONE_BRICKS.defaultBlockState(), p("stone_brick_stairs").mapColor(STONE_BRICKS.properties().mapColor).strength(STONE_BRICKS.properties().destroyTime).sound(STONE_BRICKS.properties().soundType)), BlockTags.STAIRS);
	public static final Block BRICK_STAIRS = reg(new StairBlock(BRICKS.defaultBlockState(), p("brick_stairs").mapColor(BRICKS.properties().mapColor).strength(BRICKS.properties().destroyTime).sound(BRICKS.properties().soundType)), BlockTags.STAIRS);
	public static final Block COBBLESTONE_WALL = reg(new WallBlock(p("cobblestone_wall").mapColor(MapColor.STONE).strength(2.0F)), BlockTags.WALLS);
	public static final Block SANDSTONE_WALL = reg(new WallBlock(p("sandstone_wall").mapColor(MapColor.SAND).strength(2.0F)), BlockTags.WALLS);
	public static final Block STONE_BRICK_WALL = reg(new WallBlock(p("stone_brick_wall").mapColor(MapColor.STONE).strength(2.0F)), BlockTags.WALLS);
	/**
	 * Both doors use the oak block set type, while the game gives each wood its own set type,
	 * which decides its sounds.
	 */
	public static final Block SPRUCE_DOOR = reg(new DoorBlock(BlockSetType.OAK, p("spruce_door").mapColor(MapColor.COLOR_BROWN).strength(3.0F).sound(SoundType.WOOD).noOcclusion()), BlockTags.DOORS);
	public static final Block PALE_OAK_DOOR = reg(new DoorBlock(BlockSetType.OAK, p("pale_oak_door").mapColor(MapColor.QUARTZ).strength(3.0F).sound(SoundType.WOOD).noOcclusion()), BlockTags.DOORS);
	/**
	 * Built without a wood type, which the game's WallSignBlock takes as its first argument.
	 */
	public static final Block SPRUCE_WALL_SIGN = reg(new WallSignBlock(p("spruce_wall_sign").mapColor(MapColor.COLOR_BROWN).strength(1.0F).sound(SoundType.WOOD).noCollision()));
	public static final Block OAK_LEAVES = reg(new LeavesBlock(p("oak_leaves").mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS).noOcclusion()), BlockTags.LEAVES);
	public static final Block BIRCH_LEAVES = reg(new LeavesBlock(p("birch_leaves").mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS).noOcclusion()), BlockTags.LEAVES);
	public static final Block AZALEA_LEAVES = reg(new LeavesBlock(p("azalea_leaves").mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.AZALEA).noOcclusion()), BlockTags.LEAVES);
	/**
	 * Flowers and saplings are plain blocks here, while the game's saplings have a stage property
	 * and grow.
	 */
	public static final Block POPPY = reg(new Block(p("poppy").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.FLOWERS);
	public static final Block DANDELION = reg(new Block(p("dandelion").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.FLOWERS);
	public static final Block CORNFLOWER = reg(new Block(p("cornflower").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.FLOWERS);
	public static final Block OXEYE_DAISY = reg(new Block(p("oxeye_daisy").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.FLOWERS);
	public static final Block AZURE_BLUET = reg(new Block(p("azure_bluet").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.FLOWERS);
	public static final Block ALLIUM = reg(new Block(p("allium").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.FLOWERS);
	public static final Block OAK_SAPLING = reg(new Block(p("oak_sapling").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.SAPLINGS);
	public static final Block BIRCH_SAPLING = reg(new Block(p("birch_sapling").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)), BlockTags.SAPLINGS);
	public static final Block SHORT_GRASS = reg(new Block(p("short_grass").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).replaceable()));
	public static final Block FERN = reg(new Block(p("fern").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).replaceable()));
	public static final Block DEAD_BUSH = reg(new Block(p("dead_bush").mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).replaceable()));
	public static final Block SEAGRASS = reg(new Block(p("seagrass").mapColor(MapColor.WATER).noCollision().instabreak().sound(SoundType.GRASS).replaceable()));
	public static final Block TALL_SEAGRASS = reg(new Block(p("tall_seagrass").mapColor(MapColor.WATER).noCollision().instabreak().sound(SoundType.GRASS).replaceable()));
	public static final Block KELP = reg(new Block(p("kelp").mapColor(MapColor.WATER).noCollision().instabreak().sound(SoundType.GRASS).replaceable()));
	public static final Block KELP_PLANT = reg(new Block(p("kelp_plant").mapColor(MapColor.WATER).noCollision().instabreak().sound(SoundType.GRASS).replaceable()));
	/**
	 * Water and lava lack noLootTable here, which the game's liquid blocks set.
	 */
	public static final Block WATER = reg(new LiquidBlock(Fluids.WATER, p("water").mapColor(MapColor.WATER).noCollision().strength(100.0F).replaceable()));
	public static final Block LAVA = reg(new LiquidBlock(Fluids.LAVA, p("lava").mapColor(MapColor.FIRE).noCollision().strength(100.0F).replaceable().lightLevel(s -> 15)));
	/**
	 * Fire and soul fire are plain blocks here and do not spread or burn out as the game's fire
	 * does.
	 */
	public static final Block FIRE = reg(new Block(p("fire").mapColor(MapColor.FIRE).noCollision().instabreak().replaceable().lightLevel(s -> 15).sound(SoundType.WOOL)));
	public static final Block SOUL_FIRE = reg(new Block(p("soul_fire").mapColor(MapColor.COLOR_LIGHT_BLUE).noCollision().instabreak().replaceable().lightLevel(s -> 10).sound(SoundType.WOOL)));
	public static final Block LIGHT = reg(new LightBlock(p("light").replaceable().strength(-1.0F).noLootTable().noOcclusion().lightLevel(s -> s.getValue(LightBlock.LEVEL))));
	public static final Block LANTERN = reg(new LanternBlock(p("lantern").mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion()));
	public static final Block BELL = reg(new BellBlock(p("bell").mapColor(MapColor.GOLD).strength(5.0F).sound(SoundType.ANVIL)));
	public static final Block IRON_BARS = reg(new IronBarsBlock(p("iron_bars").strength(5.0F).sound(SoundType.METAL).noOcclusion()));
	public static final Block GLASS_PANE = reg(new IronBarsBlock(p("glass_pane").strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
	/**
	 * Has no axis property, unlike the game's chain block.
	 */
	public static final Block IRON_CHAIN = reg(new Block(p("iron_chain").strength(5.0F).sound(SoundType.METAL).noOcclusion()));
	public static final Block WATER_CAULDRON = reg(new LayeredCauldronBlock(p("water_cauldron").mapColor(MapColor.STONE).strength(2.0F).noOcclusion()));
	/**
	 * Note block, barrel and cake are plain blocks here, without the game's note, facing and bites
	 * properties or the barrel's storage.
	 */
	public static final Block NOTE_BLOCK = reg(b("note_block", MapColor.WOOD, 0.8F, SoundType.WOOD));
	public static final Block BARREL = reg(b("barrel", MapColor.WOOD, 2.5F, SoundType.WOOD));
	public static final Block CAKE = reg(new Block(p("cake").strength(0.5F).sound(SoundType.WOOL)));
	public static final Block RED_BED = reg(new BedBlock(p("red_bed").mapColor(MapColor.COLOR_RED).strength(0.2F).sound(SoundType.WOOD).noOcclusion()));

	/**
	 * Passes one strength value and never sets requiresCorrectToolForDrops, while the game's stone
	 * and bricks, for example, have a higher blast resistance and need the right tool to drop.
	 */
	private static Block b(String name, MapColor color, float strength, SoundType sound) {
		return new Block(p(name).mapColor(color).strength(strength).sound(sound));
	}

	private static BlockBehaviour.Properties p(String name) {
		return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
	}

	@SafeVarargs
	private static Block reg(Block block, TagKey<Block>... tags) {
		Collections.addAll(block.tags, tags);
		return Registry.register(BuiltInRegistries.BLOCK, block.properties().id, block);
	}
}
