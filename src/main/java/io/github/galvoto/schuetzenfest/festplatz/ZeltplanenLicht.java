package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blöcke aus Zeltplane: sie lassen Licht durch, dämpfen es aber um
 * {@link #DAEMPFUNG} Stufen.
 */
public final class ZeltplanenLicht {

    /** Um so viele Stufen schwächt die Plane durchfallendes Licht. */
    public static final int DAEMPFUNG = 2;

    /**
     * This is only a holder for the constant and the two block classes and is never instantiated.
     */
    private ZeltplanenLicht() {}

    /** Der Planenstoff als voller Block. */
    public static class Plane extends Block {
        public Plane(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * Every state returns the same value, so shape and orientation never change the damping.
         */
        @Override
        protected int getLightDampening(BlockState state) {
            return ZeltplanenLicht.DAEMPFUNG;
        }
    }

    /**
     * Das Planendach als Treppe: derselbe Stoff, daher dieselbe Lichtdämpfung.
     */
    public static class Dach extends StairBlock {
        public Dach(BlockState basis, BlockBehaviour.Properties properties) {
            super(basis, properties);
        }

        /**
         * This is the same constant as Plane, so cloth and roof damp light equally.
         */
        @Override
        protected int getLightDampening(BlockState state) {
            return ZeltplanenLicht.DAEMPFUNG;
        }
    }
}
