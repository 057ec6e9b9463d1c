/*
 * Gives the stand's counter block a hit shape a little lower than a full block. A click with an
 * empty hand shows the clicking player the sweets price list from
 * Suesswarenverkaeufer.preislisteZeigen, with a page-turn sound.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Süßwarentheke. Ein Klick schickt Spielern die Preistafel in den Chat.
 */
public class SuesswarenThekeBlock extends DekoBlock {

	public SuesswarenThekeBlock(BlockBehaviour.Properties properties) {
		// Etwas niedriger als ein voller Block.
		super(properties, new double[][]{{0.0, 0.0, 0.0, 16.0, 14.0, 16.0}}, false);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos pos,
											   Player player, BlockHitResult hit) {
		// Only the server side sends the chat lines and plays the sound. Both sides still return
		// SUCCESS, so the click counts as handled everywhere.
		if (player instanceof ServerPlayer sp) {
			Suesswarenverkaeufer.preislisteZeigen(sp);
			level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 1.3f);
		}
		return InteractionResult.SUCCESS;
	}
}
