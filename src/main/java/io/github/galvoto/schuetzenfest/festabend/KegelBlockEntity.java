package io.github.galvoto.schuetzenfest.festabend;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block-Entity des LED-Scheinwerfers; merkt sich, ob Nebel im Strahl steht.
 */
public class KegelBlockEntity extends BlockEntity {

	/** Zeitpunkt der letzten Nebelprüfung; {@code Long.MIN_VALUE} heißt noch nie geprüft. */
	public long nebelGeprueft = Long.MIN_VALUE;

	/** {@code true}, wenn Nebel im Strahl steht. */
	public boolean nebel;

	/**
	 * The type is passed in rather than fixed. FestabendBloecke passes SCHEINWERFER_ENTITY for the
	 * LED-Scheinwerfer.
	 */
	public KegelBlockEntity(BlockEntityType<?> typ, BlockPos pos, BlockState state) {
		super(typ, pos, state);
	}
}
