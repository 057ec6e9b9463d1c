/*
 * A decorative plush-toy block whose block state holds a motif number from 0 to MOTIVE - 1. The
 * property is added to the state definition with motif 0 as default. Each placement draws a motif
 * from the level's random source, and motiv lets other code set one directly.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Deko für die Kirmes: ein Plüschtier in einem von fünf Motiven (0 bis 4).
 * Beim Setzen wird das Motiv zufällig gewählt.
 */
public class PlueschtierBlock extends DekoBlock {

    public static final int MOTIVE = 5;
    public static final IntegerProperty MOTIV = IntegerProperty.create("motiv", 0, MOTIVE - 1);

    public PlueschtierBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, new double[][]{{4, 9, 4, 12, 16, 12}}, true);
        registerDefaultState(defaultBlockState().setValue(MOTIV, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(MOTIV);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState zustand = super.getStateForPlacement(context);
        // Null means placement is refused, and it is passed on without setting a motif.
        if (zustand == null) {
            return null;
        }
        int motiv = context.getLevel().getRandom().nextInt(MOTIVE);
        return zustand.setValue(MOTIV, motiv);
    }

    /**
     * Setzt das Motiv, auf den gültigen Bereich begrenzt.
     */
    public static BlockState motiv(BlockState zustand, int motiv) {
        // Values out of range are clamped, not rejected: -3 becomes 0 and 9 becomes 4.
        return zustand.setValue(MOTIV, Math.clamp(motiv, 0, MOTIVE - 1));
    }
}
