/*
 * A stage decoration block built from a flat base and a thin pole; a right-click with an empty
 * hand is handed to Liveband on the server side only.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Der Mikrofonständer auf der Bühne. Ein Rechtsklick wird an die
 * {@link Liveband} weitergegeben.
 */
public class MikrofonstaenderBlock extends DekoBlock {

	/**
	 * Each row is a box in pixels (0 to 16), ordered as min x, y, z then max x, y, z, as for the
	 * string of lights.
	 */
	private static final double[][] FORM = {
			{3, 0, 3, 13, 1, 13},   // Der Fuß
			{7, 1, 7, 9, 16, 9},    // Die Stange
	};

	public MikrofonstaenderBlock(BlockBehaviour.Properties eigenschaften) {
		super(eigenschaften, FORM, false);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState zustand, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
		// On the client the level is no ServerLevel, so Liveband is only called on the server.
		if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer serverSpieler) {
			Liveband.mikrofonGeklickt(serverLevel, pos, serverSpieler);
		}
		// SUCCESS is returned on both sides, even when nothing was passed on.
		return InteractionResult.SUCCESS;
	}
}
