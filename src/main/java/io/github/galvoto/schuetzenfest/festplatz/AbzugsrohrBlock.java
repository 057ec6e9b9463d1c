package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Das Abzugsrohr auf dem Dach des Imbisswagens, über der Fritteuse: ein senkrechtes Rohr mit
 * Regenkappe. Ringsum gleich, daher ohne Blickrichtung.
 */
public class AbzugsrohrBlock extends FormBlock {

    /** Rohr und Kappe, in Pixeln. */
    private static final double[][] FORM = {
        {5, 0, 5, 11, 13, 11},
        {4, 13, 4, 12, 16, 12},
    };

    public AbzugsrohrBlock(BlockBehaviour.Properties properties) {
        super(properties, FORM, false);
    }
}
