// Stand-in for BlockBehaviour (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block; the defaults are those of a plain full cube. */
public abstract class BlockBehaviour {
	/**
	 * Holds the block's Properties, whose public fields the default methods read directly; this
	 * stub's Properties keeps only the values listed, far fewer than Minecraft's.
	 */
	protected final Properties properties;

	protected BlockBehaviour(Properties properties) {
		this.properties = properties;
	}

	/** What the block was built with. */
	public Properties properties() {
		return properties;
	}

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return InteractionResult.PASS;
	}

	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	protected boolean isRandomlyTicking(BlockState state) {
		return properties.isRandomlyTicking;
	}

	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
	}

	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean moved) {
	}

	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction dir,
			BlockPos neighborPos, BlockState neighbor, RandomSource random) {
		return state;
	}

	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The air flag gives an empty shape here, unlike Minecraft, whose default is always a full
		// cube and whose air block overrides it.
		return properties.isAir ? Shapes.empty() : Shapes.box(0, 0, 0, 1, 1, 1);
	}

	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
	}

	protected int getLightDampening(BlockState state) {
		// Only 15 or 0 here, while Minecraft gives 15 to solid-rendering states and otherwise 0 or
		// 1 by whether skylight passes down.
		return properties.canOcclude ? 15 : 0;
	}

	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		// The path type is ignored here and only the collision flag counts, unlike Minecraft,
		// which checks for a full collision shape on land and in air, and for water when the type
		// is water.
		return !properties.hasCollision;
	}

	protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
	}

	protected FluidState getFluidState(BlockState state) {
		return Fluids.EMPTY.defaultFluidState();
	}

	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		return true;
	}

	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state;
	}

	/** Tests a state at a place, as for {@link Properties#isSuffocating}. */
	@FunctionalInterface
	public interface StatePredicate {
		boolean test(BlockState state, BlockGetter level, BlockPos pos);
	}

	/** What a block is made with; each setter stores its value. */
	public static class Properties {
		public ResourceKey<Block> id;
		public MapColor mapColor = MapColor.NONE;
		public SoundType soundType = SoundType.STONE;
		public float destroyTime;
		public float explosionResistance;
		public boolean hasCollision = true;
		public boolean canOcclude = true;
		public boolean isAir;
		public boolean replaceable;
		public boolean ignitedByLava;
		public boolean requiresCorrectToolForDrops;
		public boolean noLootTable;
		public boolean forceSolidOn;
		public boolean isRandomlyTicking;
		public NoteBlockInstrument instrument;
		public ToIntFunction<BlockState> lightEmission = s -> 0;
		/**
		 * Null by default here, unlike Minecraft, whose default treats a state as suffocating when
		 * it blocks motion and has a full collision shape.
		 */
		public StatePredicate isSuffocating;

		public static Properties of() {
			return new Properties();
		}

		/** A copy of the other block's properties, without its id. */
		public static Properties ofFullCopy(BlockBehaviour other) {
			Properties o = other.properties, p = new Properties();
			p.mapColor = o.mapColor;
			p.soundType = o.soundType;
			p.destroyTime = o.destroyTime;
			p.explosionResistance = o.explosionResistance;
			p.hasCollision = o.hasCollision;
			p.canOcclude = o.canOcclude;
			p.isAir = o.isAir;
			p.replaceable = o.replaceable;
			p.ignitedByLava = o.ignitedByLava;
			p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
			p.noLootTable = o.noLootTable;
			p.forceSolidOn = o.forceSolidOn;
			p.isRandomlyTicking = o.isRandomlyTicking;
			p.instrument = o.instrument;
			p.lightEmission = o.lightEmission;
			p.isSuffocating = o.isSuffocating;
			return p;
		}

		public Properties setId(ResourceKey<Block> id) {
			this.id = id;
			return this;
		}

		public Properties mapColor(MapColor color) {
			this.mapColor = color;
			return this;
		}

		public Properties sound(SoundType type) {
			this.soundType = type;
			return this;
		}

		public Properties strength(float destroyTime, float explosionResistance) {
			this.destroyTime = destroyTime;
			this.explosionResistance = explosionResistance;
			return this;
		}

		public Properties strength(float strength) {
			return strength(strength, strength);
		}

		public Properties instabreak() {
			return strength(0.0F);
		}

		public Properties noCollision() {
			this.hasCollision = false;
			this.canOcclude = false;
			return this;
		}

		public Properties noOcclusion() {
			this.canOcclude = false;
			return this;
		}

		public Properties air() {
			this.isAir = true;
			return this;
		}

		public Properties replaceable() {
			this.replaceable = true;
			return this;
		}

		public Properties ignitedByLava() {
			this.ignitedByLava = true;
			return this;
		}

		public Properties requiresCorrectToolForDrops() {
			this.requiresCorrectToolForDrops = true;
			return this;
		}

		public Properties noLootTable() {
			this.noLootTable = true;
			return this;
		}

		public Properties forceSolidOn() {
			this.forceSolidOn = true;
			return this;
		}

		public Properties randomTicks() {
			this.isRandomlyTicking = true;
			return this;
		}

		public Properties instrument(NoteBlockInstrument instrument) {
			this.instrument = instrument;
			return this;
		}

		public Properties lightLevel(ToIntFunction<BlockState> emission) {
			this.lightEmission = emission;
			return this;
		}

		public Properties isSuffocating(StatePredicate predicate) {
			this.isSuffocating = predicate;
			return this;
		}
	}
}
