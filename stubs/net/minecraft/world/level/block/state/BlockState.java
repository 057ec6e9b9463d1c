// Stand-in for BlockState (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One combination of property values of a block. States are shared: one object per combination. */
public final class BlockState {
	/**
	 * A state here is its block plus a map from property to value, with setValue and cycle
	 * fetching the shared state from the block's definition; shape queries pass a null context,
	 * unlike Minecraft, which passes an empty collision context.
	 */
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;

	public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
		this.block = block;
		this.values = values;
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public boolean is(TagKey<Block> tag) {
		return block.isIn(tag);
	}

	public boolean hasProperty(Property<?> p) {
		return values.containsKey(p);
	}

	public Collection<Property<?>> getProperties() {
		return block.getStateDefinition().getProperties();
	}

	public <T extends Comparable<T>> T getValue(Property<T> p) {
		Comparable<?> v = values.get(p);
		if (v == null) throw new IllegalArgumentException("no property " + p + " on " + block);
		@SuppressWarnings("unchecked") T t = (T) v;
		return t;
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
		if (!values.containsKey(p)) throw new IllegalArgumentException("no property " + p + " on " + block);
		if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + p);
		Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
		m.put(p, value);
		return block.getStateDefinition().state(m);
	}

	/** The next value of the property, wrapping round. */
	public <T extends Comparable<T>> BlockState cycle(Property<T> p) {
		List<T> all = p.getPossibleValues();
		return setValue(p, all.get((all.indexOf(getValue(p)) + 1) % all.size()));
	}

	public boolean isAir() {
		return block.properties().isAir;
	}

	public boolean canBeReplaced() {
		return block.properties().replaceable || isAir();
	}

	/** Whether placing here would replace this block (the same as without a context). */
	public boolean canBeReplaced(BlockPlaceContext context) {
		// The context is ignored here; Minecraft also refuses the replacement when the held item
		// is this block's own item.
		return canBeReplaced();
	}

	public boolean canOcclude() {
		return block.properties().canOcclude;
	}

	public boolean hasBlockEntity() {
		return block instanceof EntityBlock;
	}

	public SoundType getSoundType() {
		return block.properties().soundType;
	}

	public MapColor getMapColor(BlockGetter level, BlockPos pos) {
		return block.properties().mapColor;
	}

	public float getDestroySpeed(BlockGetter level, BlockPos pos) {
		return block.properties().destroyTime;
	}

	public FluidState getFluidState() {
		return block.getFluidState(this);
	}

	public VoxelShape getShape(BlockGetter level, BlockPos pos) {
		return block.getShape(this, level, pos, null);
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return block.getCollisionShape(this, level, pos, null);
	}

	/** Judged by the bounds of the collision shape: true when they fill the whole cube. */
	public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
		// Only the shape's bounds count here, so a notched or hollow shape that spans the cube
		// counts as full, unlike Minecraft, which compares the whole shape.
		VoxelShape s = getCollisionShape(level, pos);
		if (s.isEmpty()) return false;
		for (Direction.Axis a : Direction.Axis.values()) {
			if (s.min(a) > 0 || s.max(a) < 1) return false;
		}
		return true;
	}

	/** Judged by the bounds of the collision shape: the side reaches the cube's face and spans it. */
	public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
		// Bounds only again, where Minecraft tests the shape of the face itself.
		VoxelShape s = getCollisionShape(level, pos);
		if (s.isEmpty()) return false;
		for (Direction.Axis a : Direction.Axis.values()) {
			boolean ok;
			if (a == face.getAxis()) {
				ok = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? s.max(a) >= 1 : s.min(a) <= 0;
			} else {
				ok = s.min(a) <= 0 && s.max(a) >= 1;
			}
			if (!ok) return false;
		}
		return true;
	}

	public boolean canSurvive(LevelReader level, BlockPos pos) {
		return block.canSurvive(this, level, pos);
	}

	public BlockState rotate(Rotation rotation) {
		return block.rotate(this, rotation);
	}

	// Calls from the world (Level, the host) into the block's behaviour.

	public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) {
		block.onPlace(this, level, pos, old, moved);
	}

	public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
		block.tick(this, level, pos, random);
	}

	public boolean isRandomlyTicking() {
		return block.isRandomlyTicking(this);
	}

	public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
		block.randomTick(this, level, pos, random);
	}

	public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
		block.onProjectileHit(level, state, hit, projectile);
	}

	public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, boolean moved) {
		// The orientation is always null here, where Minecraft passes the caller's.
		block.neighborChanged(this, level, pos, neighbor, null, moved);
	}

	public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction dir,
			BlockPos neighborPos, BlockState neighbor, RandomSource random) {
		return block.updateShape(this, level, ticks, pos, dir, neighborPos, neighbor, random);
	}

	public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
		return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}

	public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
		return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(block.toString());
		String sep = "[";
		for (Property<?> p : getProperties()) {
			Comparable<?> v = values.get(p);
			b.append(sep).append(p.getName()).append('=').append(v instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : v);
			sep = ",";
		}
		return values.isEmpty() ? b.toString() : b.append(']').toString();
	}
}
