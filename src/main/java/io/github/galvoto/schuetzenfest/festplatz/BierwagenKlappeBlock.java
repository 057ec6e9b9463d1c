package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Die Klappe über der Theke des Bierwagens, in drei Teilen: Mitte, links und rechts.
 */
public class BierwagenKlappeBlock extends DekoBlock {

    /** 0 = Mitte, 1 = links, 2 = rechts. */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 2);

    /**
     * The shape as it faces north: a 2-pixel lid over the whole top, and a 4-pixel panel on the
     * north face from y 10 to 14.
     */
    public BierwagenKlappeBlock(BlockBehaviour.Properties properties) {
        // Deckel oben und Blende vorn.
        super(properties, new double[][]{
                {0, 14, 0, 16, 16, 16},
                {0, 10, 0, 16, 14, 1},
        }, false);
        // The parent constructor has already set FACING to NORTH. This keeps that and adds TEIL =
        // 0, the middle part.
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // TEIL must be in the state definition before the constructor calls setValue on it. Its
        // values 0–2 match KLAPPE_MITTE, KLAPPE_LINKS and KLAPPE_RECHTS in BierwagenPlan.
        builder.add(TEIL);
    }
}
