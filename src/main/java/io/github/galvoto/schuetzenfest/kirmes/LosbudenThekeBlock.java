/*
 * A counter block that faces the player who places it and sells one lottery ticket for one token
 * while a showman serves at its position. On the server, a click goes through a gate: the player
 * must be in creative mode or Schausteller.bedient must report service at the block. If the gate
 * holds, losKaufen deducts the price through Wertmarken.abbuchen, hands out a KirmesItems.LOS item
 * and plays a sound. If not, the player only gets an overlay message.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import com.mojang.serialization.MapCodec;

import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Theke der Losbude. Solange ein Schausteller bedient, gibt es hier
 * Lose gegen Wertmarken.
 */
public class LosbudenThekeBlock extends HorizontalDirectionalBlock {

	public static final MapCodec<LosbudenThekeBlock> CODEC = simpleCodec(LosbudenThekeBlock::new);

	public LosbudenThekeBlock(BlockBehaviour.Properties eigenschaften) {
		super(eigenschaften);
		// FACING is registered in createBlockStateDefinition, so the default state must give it a
		// value.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext kontext) {
		// The block takes the opposite of the placer's horizontal direction. A player looking east
		// places a counter facing west, toward them.
		return defaultBlockState().setValue(FACING, kontext.getHorizontalDirection().getOpposite());
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
			Player spieler, BlockHitResult treffer) {

		// On the client the click only returns SUCCESS; the check and the purchase run on the
		// server.
		if (spieler instanceof ServerPlayer serverSpieler) {
			if (!serverSpieler.getAbilities().instabuild
					&& !Schausteller.bedient(level, pos)) {
				serverSpieler.sendOverlayMessage(Component
						.translatable("meldung.schuetzenfest.schiessbude.kein_schausteller"));
			} else {
				losKaufen(serverSpieler, pos);
			}
		}
		// SUCCESS is returned even when the purchase was refused.
		return InteractionResult.SUCCESS;
	}

	/** Eine Wertmarke, ein Los; im Kreativmodus kostenlos. */
	public static boolean losKaufen(ServerPlayer spieler, BlockPos pos) {
		// Creative players are charged 0 tokens and everyone else 1.
		int preis = spieler.getAbilities().instabuild ? 0 : 1; // 1 Wertmarke
		if (!Wertmarken.abbuchen(spieler, preis)) {
			// The message argument is the fixed price 1, not preis.
			spieler.sendOverlayMessage(Component
					.translatable("meldung.schuetzenfest.losbude.zu_wenig", 1));
			// If the deduction fails, no ticket is given and callers get false.
			return false;
		}
		Wertmarken.geben(spieler, new ItemStack(KirmesItems.LOS));
		spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.losbude.gekauft"));
		// With a null player the sound goes to every nearby listener, including the buyer.
		spieler.level().playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS,
				1.0f, 1.2f);
		return true;
	}
}
