package io.github.galvoto.schuetzenfest.vogelschuss.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Der Kugelfangkasten am Ende des Schießstands.
 *
 * <p>Er ist zwei Blöcke hoch und wird als Ganzes gesetzt. Der untere Block zählt als Kugelfangkasten,
 * der obere wird beim Setzen mit aufgestellt.
 */
public class KugelfangkastenBlock extends HorizontalDirectionalBlock {
	public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

	/**
	 * Formen je Öffnungsrichtung: unten Boden und Rückwand, oben eine dickere Rückwand.
	 */
	private static final Map<Direction, VoxelShape> UNTEN = new EnumMap<>(Direction.class);
	private static final Map<Direction, VoxelShape> OBEN = new EnumMap<>(Direction.class);

	static {
		// The shapes are built once per horizontal direction. FACING only takes horizontal values,
		// so getShape always finds an entry.
		for (Direction offen : Direction.Plane.HORIZONTAL) {
			VoxelShape boden = Shapes.or(
					gedreht(offen, 0,0,0, 16,2,16),
					gedreht(offen, 0,0,13, 16,16,16));
			UNTEN.put(offen, boden);
			OBEN.put(offen, gedreht(offen, 0,0,10, 16,16,16));
		}
	}

	public static final MapCodec<KugelfangkastenBlock> CODEC = simpleCodec(KugelfangkastenBlock::new);

	public KugelfangkastenBlock(BlockBehaviour.Properties eigenschaften) {
		super(eigenschaften);
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(HALF, DoubleBlockHalf.LOWER));
	}

	/**
	 * Dreht eine für die Öffnungsrichtung Norden angegebene Box in die Öffnungsrichtung {@code offen}.
	 */
	private static VoxelShape gedreht(Direction offen, double x0, double y0, double z0,
			double x1, double y1, double z1) {
		return switch (offen) {
			// With the opening facing north, the back wall lies at z 13–16. South moves it to z
			// 0–3, west to x 13–16, and east to x 0–3.
			case SOUTH -> Block.box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
			case WEST -> Block.box(z0, y0, 16 - x1, z1, y1, 16 - x0);
			case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
			default -> Block.box(x0, y0, z0, x1, y1, z1);
		};
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, HALF);
	}

	/**
	 * Die Felder, die der Kasten außer seinem unteren Block frei braucht: drei Reihen zu je drei
	 * Feldern übereinander, ab der zweiten Reihe auch die Felder davor in Öffnungsrichtung, dazu
	 * eine vierte Reihe davor.
	 */
	public static Iterable<BlockPos> platzbedarf(BlockPos unten, Direction offen) {
		// quer is the sideways axis, so seite −1..1 covers one field on each side of the center.
		Direction quer = offen.getClockWise();
		List<BlockPos> raum = new ArrayList<>();
		// This yields 2 fields in row 0, 3 fields plus 3 in front in each of rows 1 and 2, and 3
		// in row 3: 17 in all. The upper half at unten.above() is included.
		for (int hoch = 0; hoch <= 2; hoch++) {
			for (int seite = -1; seite <= 1; seite++) {
				// Der eigene Block zählt nicht mit.
				BlockPos fuss = unten.above(hoch).relative(quer, seite);
				if (!fuss.equals(unten)) raum.add(fuss);
				// Ab der zweiten Reihe auch das Feld davor in Öffnungsrichtung.
				if (hoch >= 1) raum.add(fuss.relative(offen));
			}
		}
		// Dazu die vierte Reihe davor in Öffnungsrichtung.
		for (int seite = -1; seite <= 1; seite++) raum.add(unten.above(3).relative(quer, seite).relative(offen));
		return raum;
	}

	@Override
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext kontext) {
		// The opening faces the player.
		Direction offen = kontext.getHorizontalDirection().getOpposite();
		BlockPos pos = kontext.getClickedPos();
		Level level = kontext.getLevel();
		// pos.above(3) is the highest field needed. Returning null cancels the placement.
		if (level.isOutsideBuildHeight(pos.above(3))) return null;
		// Erst prüfen, dann setzen: alle benötigten Felder müssen ersetzbar sein.
		for (BlockPos feld : platzbedarf(pos, offen))
			if (!level.getBlockState(feld).canBeReplaced(kontext)) return null;
		return defaultBlockState().setValue(FACING, offen);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState zustand,
			@Nullable LivingEntity besitzer, ItemStack stapel) {
		// Only the upper half is set here. The other checked fields stay as they are.
		level.setBlock(pos.above(), zustand.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
	}

	/** Fehlt die passende andere Hälfte, verschwindet auch diese. */
	@Override
	protected BlockState updateShape(BlockState zustand, LevelReader level, ScheduledTickAccess ticks,
			BlockPos pos, Direction richtung, BlockPos nachPos, BlockState nachbar, RandomSource zufall) {
		// The lower half looks for its partner above, the upper half looks below.
		Direction richtungVonMir = zustand.getValue(HALF) == DoubleBlockHalf.LOWER
				? Direction.UP : Direction.DOWN;
		if (richtung == richtungVonMir) {
			// The partner must be the same block and the other half, with the same facing.
			boolean partner = nachbar.is(this)
					&& nachbar.getValue(HALF) != zustand.getValue(HALF)
					&& nachbar.getValue(FACING) == zustand.getValue(FACING);
			// Turning to air sends an update to the remaining half, so breaking either half
			// removes both.
			if (!partner) return Blocks.AIR.defaultBlockState();
		}
		return zustand;
	}

	@Override
	protected VoxelShape getShape(BlockState zustand, BlockGetter level, BlockPos pos, CollisionContext kontext) {
		Direction offen = zustand.getValue(FACING);
		return zustand.getValue(HALF) == DoubleBlockHalf.LOWER ? UNTEN.get(offen) : OBEN.get(offen);
	}

	/** Ob der Zustand die untere Hälfte eines Kugelfangkastens ist. */
	public static boolean istUnten(BlockState zustand) {
		// Accepts any state. HALF is read only after the instanceof check, since other blocks may
		// lack it.
		return zustand.getBlock() instanceof KugelfangkastenBlock
				&& zustand.getValue(HALF) == DoubleBlockHalf.LOWER;
	}
}
