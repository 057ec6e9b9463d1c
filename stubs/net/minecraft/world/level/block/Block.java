// Stand-in for Block (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_KNOWN_SHAPE = 16;
	public static final int UPDATE_SUPPRESS_DROPS = 32;
	public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

	private static final Map<BlockState, Integer> STATE_IDS = new HashMap<>();

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultState;
	final Set<TagKey<Block>> tags = new HashSet<>();

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
		createBlockStateDefinition(builder);
		stateDefinition = builder.create(values -> new BlockState(this, values));
		defaultState = stateDefinition.any();
	}

	/** A codec that makes a new block of the type from fresh properties; the stand-in's properties write no fields. */
	protected static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
		return new MapCodec<>() {
			public <T> DataResult<B> decode(DynamicOps<T> ops, Map<String, T> input) {
				return DataResult.success(factory.apply(BlockBehaviour.Properties.of()));
			}

			public <T> DataResult<Map<String, T>> encode(B block, DynamicOps<T> ops, Map<String, T> out) {
				return DataResult.success(out);
			}
		};
	}

	/** A box given in pixels (0 to 16). */
	public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
	}

	/** A number for the state, given out in the order states are first asked for. */
	public static int getId(BlockState state) {
		synchronized (STATE_IDS) {
			return STATE_IDS.computeIfAbsent(state, s -> STATE_IDS.size());
		}
	}

	/** The state as its six neighbours would shape it. */
	public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) {
		BlockState s = state;
		for (Direction d : Direction.values()) {
			BlockPos n = pos.relative(d);
			s = s.updateShape(level, level, pos, d, n, level.getBlockState(n), level.getRandom());
		}
		return s;
	}

	/** Drops the stack as an item entity at the middle of the block. */
	public static void popResource(Level level, BlockPos pos, ItemStack stack) {
		if (!level.isClientSide() && !stack.isEmpty()) {
			level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
		}
	}

	/** Drops at the block what its loot table (<namespace>:blocks/<path>; none with noLootTable) gives for the state. */
	public static void dropResources(BlockState state, Level level, BlockPos pos) {
		Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		if (!(level instanceof ServerLevel s) || id == null || state.getBlock().properties.noLootTable) return;
		var tabelle = s.getServer().lootTables.get(Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
		if (tabelle != null) tabelle.apply(state, level.getRandom()).forEach(stack -> popResource(level, pos, stack));
	}

	/** Drops the stack as an item entity just outside the given face of the block. */
	public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
		if (!level.isClientSide() && !stack.isEmpty()) {
			level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5 + face.getStepX() * 0.7, pos.getY() + 0.5 + face.getStepY() * 0.7,
					pos.getZ() + 0.5 + face.getStepZ() * 0.7, stack));
		}
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) {
		defaultState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultState;
	}

	public StateDefinition<Block, BlockState> getStateDefinition() {
		return stateDefinition;
	}

	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState();
	}

	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
	}

	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		return state;
	}

	/** Whether the block is in the tag (vanilla tags are given to the blocks in {@link Blocks}). */
	public boolean isIn(TagKey<Block> tag) {
		return tags.contains(tag);
	}

	@Override
	public Item asItem() {
		return Item.BY_BLOCK.get(this);
	}

	@Override
	public String toString() {
		return "Block{" + (properties.id == null ? "?" : properties.id.identifier()) + "}";
	}
}
