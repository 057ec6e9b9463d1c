package io.github.galvoto.schuetzenfest.vogelschuss.block;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Segment eines Gittermasts. Jedes Segment bestimmt aus seinen Nachbarn darunter und darüber,
 * welcher Teil es ist: unten der Sockel ({@link Teil#FUSS}), ganz oben {@link Teil#SPITZE},
 * dazwischen {@link Teil#MITTE}.
 */
public class GittermastBlock extends Block {
	public static final EnumProperty<Teil> TEIL = EnumProperty.create("teil", Teil.class);

	/**
	 * Box coordinates are in pixels from 0 to 16. The middle part is a 12×12 core centered in the
	 * block.
	 */
	private static final VoxelShape MITTE  = Block.box(2,0,2, 14,16,14);
	/** Der Sockel hat unten eine volle Bodenplatte. */
	private static final VoxelShape FUSS   = Shapes.or(MITTE, Block.box(0,0,0, 16,2,16));
	/** Die Spitze trägt oben einen breiteren Abschluss. */
	private static final VoxelShape SPITZE = Shapes.or(MITTE, Block.box(1,14,1, 15,16,15));

	/** Welcher Teil des Mastes ein Segment ist. */
	public enum Teil implements StringRepresentable {
		FUSS,
		MITTE,
		SPITZE;

		@Override
		public String getSerializedName() {
			// These names are stored as state values "fuss", "mitte" and "spitze". Renaming a
			// constant changes them. Locale.ROOT keeps the lowercasing independent of the system
			// language.
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public GittermastBlock(BlockBehaviour.Properties eigenschaften) {
		super(eigenschaften);
		// FUSS is only the starting value. Placement and neighbor updates compute the actual part.
		registerDefaultState(stateDefinition.any().setValue(TEIL, Teil.FUSS));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(TEIL);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext kontext) {
		return mitTeil(defaultBlockState(), kontext.getLevel(), kontext.getClickedPos());
	}

	@Override
	protected BlockState updateShape(BlockState zustand, LevelReader welt, ScheduledTickAccess ticks,
			BlockPos pos, Direction richtung, BlockPos nachbar, BlockState zustandNachbar, RandomSource zufall) {
		// Nur Nachbarn darüber und darunter bestimmen den Teil.
		if (richtung.getAxis() != Direction.Axis.Y) return zustand;
		return mitTeil(zustand, welt, pos);
	}

	private BlockState mitTeil(BlockState zustand, BlockGetter welt, BlockPos pos) {
		// is(this) counts only this same block, so a segment on top of any other block becomes a
		// foot.
		boolean mastDarunter = welt.getBlockState(pos.below()).is(this);
		boolean mastDarueber = welt.getBlockState(pos.above()).is(this);
		return zustand.setValue(TEIL, teil(mastDarunter, mastDarueber));
	}

	/**
	 * Welcher Teil ein Segment ist, je nachdem, was darunter und darüber steht:
	 * ohne Mast darunter der Sockel, mit Mast darunter und darüber die Mitte, sonst die Spitze.
	 */
	public static Teil teil(boolean mastDarunter, boolean mastDarueber) {
		// A single segment is FUSS, not SPITZE. With two segments, the lower is FUSS and the upper
		// SPITZE.
		if (!mastDarunter) return Teil.FUSS;
		return mastDarueber ? Teil.MITTE : Teil.SPITZE;
	}

	@Override
	protected VoxelShape getShape(BlockState zustand, BlockGetter welt, BlockPos pos, CollisionContext kontext) {
		return switch (zustand.getValue(TEIL)) {
			case FUSS -> FUSS;
			case MITTE -> MITTE;
			case SPITZE -> SPITZE;
		};
	}
}
