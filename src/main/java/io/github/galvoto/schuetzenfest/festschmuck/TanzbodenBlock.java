package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festabend.Lichtart;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Eine Platte des Tanzbodens. Solange sie an ist, wechselt sie alle zehn
 * Spielticks ihre Farbe, bestimmt von der Szene des Festabends und ihrer Lage
 * ({@link TanzbodenMuster}).
 */
public class TanzbodenBlock extends LichtBlock {

    /** Die Farbe der Platte als Index in {@link TanzbodenMuster#PALETTE}. */
    public static final IntegerProperty FARBE =
            IntegerProperty.create("farbe", 0, TanzbodenMuster.PALETTE.length - 1);

    public TanzbodenBlock(BlockBehaviour.Properties eigenschaften) {
        // The slab is one pixel high and covers the whole block face.
        super(eigenschaften, new double[][] {{0, 0, 0, 16, 1, 16}}, false, Lichtart.TANZBODEN);
        // Colour 0 is the warm base colour (TanzbodenMuster.WARM), so a new plate starts warm.
        registerDefaultState(defaultBlockState().setValue(FARBE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> baumeister) {
        super.createBlockStateDefinition(baumeister);
        // FARBE must be in the definition before the constructor sets it on the default state, or
        // setValue throws.
        baumeister.add(FARBE);
    }

    @Override
    protected void tick(BlockState zustand, ServerLevel sl, BlockPos pos, RandomSource zufall) {
        super.tick(zustand, sl, pos, zufall);

        if (!zustand.getValue(AN)) {
            return; // aus: die Farbe bleibt, wie sie ist
        }

        // Ein Schlag dauert zehn Spielticks.
        long schlag = sl.getGameTime() / 10L;
        // Example: game time 125 gives beat 12, which stays the same for ticks 120 to 129.
        int farbe = TanzbodenMuster.farbe(zustand.getValue(SZENE), schlag, pos.getX(), pos.getZ());
        // The plate writes only when the colour changes, so most ticks within a beat cost no block
        // update. UPDATE_CLIENTS resends the state without notifying neighbours.
        if (farbe != zustand.getValue(FARBE)) {
            sl.setBlock(pos, zustand.setValue(FARBE, farbe), Block.UPDATE_CLIENTS);
        }
    }
}
