package io.github.galvoto.schuetzenfest.umzug;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Ein markierter Punkt der Strecke mit seiner Art. */
public record Wegpunkt(BlockPos pos, MarkerArt art) {

    /** Mitte der Unterkante des Blocks. */
    public Vec3 mitte() {
        // For pos (3, 64, -2) this gives (3.5, 64.0, -1.5).
        return Vec3.atBottomCenterOf(pos);
    }
}
