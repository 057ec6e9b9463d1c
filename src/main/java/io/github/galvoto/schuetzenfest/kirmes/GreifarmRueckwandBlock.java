package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Die Rückwand des Greifarms, aus zwanzig Teilen zusammengesetzt: Jedes Teil ist ein eigener Blockstate.
 */
public class GreifarmRueckwandBlock extends DekoBlock {

	/** Welches der Teile 0…19 dieser Block zeigt. */
	public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 19);

	public GreifarmRueckwandBlock(BlockBehaviour.Properties properties) {
		// A full cube, 0…16 on every axis.
		super(properties, new double[][] { { 0, 0, 0, 16, 16, 16 } }, false);
		registerDefaultState(defaultBlockState().setValue(TEIL, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// TEIL must be registered here, or setting it in the constructor and in teil() would fail
		// because the state would lack the property.
		builder.add(TEIL);
	}

	/** Der Blockstate mit dem Teil {@code teil}, auf 0…19 begrenzt. */
	public static BlockState teil(BlockState zustand, int teil) {
		// Out-of-range parts are clamped rather than rejected, for example 25 → 19 and −1 → 0.
		return zustand.setValue(TEIL, Math.clamp(teil, 0, 19));
	}
}
