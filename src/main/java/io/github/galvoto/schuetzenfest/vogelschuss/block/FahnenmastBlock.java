package io.github.galvoto.schuetzenfest.vogelschuss.block;

import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Fahnenmast, an dem per Rechtsklick eine Vereinsfahne gehisst und wieder eingeholt wird.
 * Die Fahne steckt am obersten Segment.
 */
public class FahnenmastBlock extends Block {
	public static final BooleanProperty GEHISST = BooleanProperty.create("gehisst");
	public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

	/**
	 * A centered post 4 pixels wide, running the full block height.
	 */
	private static final VoxelShape FORM = Block.box(6, 0, 6, 10, 16, 10);

	/**
	 * Wie viele Mastsegmente höchstens durchsucht werden. Begrenzt die Suche nach oben und unten.
	 */
	static final int MAX_MASTHOEHE = 64;

	public FahnenmastBlock(BlockBehaviour.Properties eigenschaften) {
		super(eigenschaften);
		registerDefaultState(stateDefinition.any()
				.setValue(GEHISST, false)
				.setValue(FACING, Direction.EAST));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(GEHISST, FACING);
	}

	@Override
	protected VoxelShape getShape(BlockState zustand, BlockGetter welt, BlockPos pos, CollisionContext kontext) {
		return FORM;
	}

	/** Zustand mit gehisster Fahne, die nach {@code wehtNach} weht; nicht waagrechte Richtungen werden zu Osten. */
	public BlockState gehisst(Direction wehtNach) {
		return defaultBlockState()
				.setValue(GEHISST, true)
				.setValue(FACING, wehtNach.getAxis().isHorizontal() ? wehtNach : Direction.EAST);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stapel, BlockState zustand, Level level,
			BlockPos pos, Player spieler, InteractionHand hand, BlockHitResult treffer) {
		// TRY_WITH_EMPTY_HAND hands other items on to useWithoutItem, so a flag can also be
		// lowered while holding something else.
		if (!stapel.is(FestschmuckBloecke.VEREINSFAHNE.asItem())) return InteractionResult.TRY_WITH_EMPTY_HAND;
		// The client only reports SUCCESS. The block change, the item use and the message happen
		// on the server.
		if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer serverSpieler) {
			// Die Fahne weht, vom Spieler aus gesehen, nach rechts.
			if (hissen(serverLevel, pos, spieler.getDirection().getClockWise())) {
				// The flag is used up only when it was actually hoisted.
				stapel.consume(1, spieler);
				serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahne.gehisst"));
			} else {
				serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahne.weht_schon"));
			}
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState zustand, Level level,
			BlockPos pos, Player spieler, BlockHitResult treffer) {
		// Fahne einholen — nur, wenn am Mast eine gehisst ist.
		Optional<BlockPos> fahne = gehissteFahne(level, pos);
		// This is checked on both sides, so client and server agree on PASS when no flag is
		// hoisted.
		if (fahne.isEmpty()) return InteractionResult.PASS;

		if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer serverSpieler) {
			// The flag is lowered before the item is handed back, so each hoisted flag returns
			// exactly one item.
			einholen(serverLevel, fahne.get());
			// Die Fahne geht an den Spieler zurück, bei vollem Inventar auf den Boden.
			ItemStack zurueck = new ItemStack(FestschmuckBloecke.VEREINSFAHNE.asItem());
			if (!serverSpieler.getInventory().add(zurueck))
				serverLevel.addFreshEntity(new ItemEntity(serverLevel, serverSpieler.getX(),
						serverSpieler.getY(), serverSpieler.getZ(), zurueck));
			serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahne.eingeholt"));
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Hisst die Fahne am obersten Segment des Mastes. An einem Mast weht höchstens eine Fahne.
	 *
	 * @return ob die Fahne gehisst wurde. {@code false}: am Mast weht schon eine, oder an
	 *         {@code pos} steht kein Mast.
	 */
	public static boolean hissen(ServerLevel level, BlockPos pos, Direction wehtNach) {
		// The whole mast is searched, not only its top, so a flag hoisted on any segment blocks a
		// second one.
		if (gehissteFahne(level, pos).isPresent()) return false;
		BlockPos spitze = spitze(level, pos);
		BlockState spitzenblock = level.getBlockState(spitze);
		// spitze returns pos itself when nothing above is a mast segment. If that block is not a
		// mast, nothing is hoisted.
		if (!(spitzenblock.getBlock() instanceof FahnenmastBlock mast)) return false;
		level.setBlockAndUpdate(spitze, mast.gehisst(wehtNach));
		level.playSound(null, spitze, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0F, 0.8F);
		return true;
	}

	/**
	 * Holt die gehisste Fahne an {@code pos} ein. Der Mast bleibt stehen.
	 */
	static void einholen(ServerLevel level, BlockPos pos) {
		BlockState fahnenblock = level.getBlockState(pos);
		// Does nothing if the block is no longer a mast or its flag is already down.
		if (!(fahnenblock.getBlock() instanceof FahnenmastBlock) || !fahnenblock.getValue(GEHISST)) return;
		level.setBlockAndUpdate(pos, fahnenblock.setValue(GEHISST, false));
		level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F);
	}

	/** Höchstes Segment des Mastes, zu dem {@code pos} gehört — egal, an welcher Stelle man drauf klickt. */
	static BlockPos spitze(BlockGetter welt, BlockPos pos) {
		BlockPos oben = pos;
		// Climbs at most 64 segments. Clicking the foot of a 100-segment mast returns segment 64,
		// which is not the real top.
		for (int i = 0; i < MAX_MASTHOEHE && istMast(welt.getBlockState(oben.above())); i++) oben = oben.above();
		return oben;
	}

	/**
	 * Sucht vom Fuß des Mastes aufwärts das Segment mit gehisster Fahne — sofern der Mast eine hat.
	 */
	public static Optional<BlockPos> gehissteFahne(BlockGetter welt, BlockPos pos) {
		BlockPos unten = pos;
		// Descends at most 64 segments to the foot, then scans at most 64 segments upward from
		// there.
		for (int i = 0; i < MAX_MASTHOEHE && istMast(welt.getBlockState(unten.below())); i++) unten = unten.below();
		BlockPos spitze = unten;
		for (int hoehe = 0; hoehe < MAX_MASTHOEHE; hoehe++) {
			BlockState segment = welt.getBlockState(spitze);
			// Stops at the first block that is not a mast, so a separate mast above a gap is not
			// searched.
			if (!istMast(segment)) break;
			if (segment.getValue(GEHISST)) return Optional.of(spitze);
			spitze = spitze.above();
		}
		return Optional.empty();
	}

	private static boolean istMast(BlockState zustand) {
		return zustand.getBlock() instanceof FahnenmastBlock;
	}
}
