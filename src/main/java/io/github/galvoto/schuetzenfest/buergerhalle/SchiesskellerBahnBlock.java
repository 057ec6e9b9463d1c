/*
 * Base class for the shooting-range track pieces: a DekoBlock that, when placed, faces the
 * player's horizontal viewing direction. The public constructor makes pieces solid, and the
 * protected one lets subclasses such as the rifle stand choose walk-through.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Gemeinsame Basis der Schiesskellerbahn-Teile: richtet sich beim Setzen nach der Blickrichtung aus. */
public class SchiesskellerBahnBlock extends DekoBlock {
    public SchiesskellerBahnBlock(BlockBehaviour.Properties properties, double[][] kaesten) {
        // Non-passable by default.
        this(properties, kaesten, false);
    }

    protected SchiesskellerBahnBlock(BlockBehaviour.Properties properties, double[][] kaesten,
                                     boolean begehbar) {
        super(properties, kaesten, begehbar);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking north places the piece with FACING set to NORTH; every other property
        // keeps its default.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }
}
