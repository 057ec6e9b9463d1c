/*
 * Counts arrow hits on the bird in its block state and lets it fall on the tenth. A falling bird
 * is destroyed, and its position and the arrow's owner go to Kinderschuetzenfest.vogelGefallen for
 * the crowning; earlier hits are written back into the state with a knock sound.
 */
package io.github.galvoto.schuetzenfest.festprogramm;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Der Vogel des Kinderschützenfestes. Er zählt Pfeiltreffer und fällt beim
 * zehnten; dann wird das Kinderkönigspaar gekrönt.
 */
public class KindervogelBlock extends DekoBlock {

	/** So viele Treffer, bis der Vogel fällt. */
	public static final int TREFFER_BIS_FALL = 10;

	/**
	 * 0 to 9 is enough, because the tenth hit is never stored: the block is destroyed instead.
	 */
	public static final IntegerProperty TREFFER = IntegerProperty.create("treffer", 0, 9);

	/** Aktionsleiste für Spieler: wie viele Treffer noch fehlen. */
	public static final String NOCH = "festprogramm.schuetzenfest.kindervogel.noch";

	public KindervogelBlock(BlockBehaviour.Properties properties) {
		super(properties, new double[][] {
				{4, 0, 2, 12, 11, 15},
		}, false);
		registerDefaultState(defaultBlockState().setValue(TREFFER, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// The parent's properties are kept, and the hit counter is added to them.
		super.createBlockStateDefinition(builder);
		builder.add(TREFFER);
	}

	@Override
	protected void onProjectileHit(Level level, BlockState state, BlockHitResult treffer,
			Projectile projektil) {
		// Other projectiles, and hits on the client, leave the count unchanged.
		if (!(level instanceof ServerLevel server) || !(projektil instanceof AbstractArrow)) {
			return; // nur Pfeile zählen, und nur auf dem Server
		}
		BlockPos pos = treffer.getBlockPos();
		int neu = state.getValue(TREFFER) + 1;
		// Example: a state holding 9 plus this hit gives 10, which reaches TREFFER_BIS_FALL, so
		// the bird falls.
		if (neu >= TREFFER_BIS_FALL) {
			server.destroyBlock(pos, false);
			// An arrow without an owner is neither a player nor a villager, so the king gets a
			// random first name.
			Kinderschuetzenfest.vogelGefallen(server, pos, projektil.getOwner());
		} else {
			server.setBlockAndUpdate(pos, state.setValue(TREFFER, neu));
			server.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 1.0F, 1.3F);
			if (projektil.getOwner() instanceof ServerPlayer spieler) {
				// Example: after the 7th hit, 10 - 7 = 3 hits are shown as remaining.
				spieler.sendOverlayMessage(Component.translatable(NOCH, TREFFER_BIS_FALL - neu)
						.withStyle(ChatFormatting.GOLD));
			}
		}
	}
}
