/*
 * Gives the gallery railing vanilla iron-bar behaviour, including its connections, by passing the
 * properties straight to IronBarsBlock.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Emporengeländer: verhält sich wie ein Vanilla-Eisengitter.
 */
public class EinrichtungGelaenderBlock extends IronBarsBlock {
    public EinrichtungGelaenderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
