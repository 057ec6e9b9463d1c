package io.github.galvoto.schuetzenfest.client.festschmuck;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Renderzustand einer gespannten Kette zwischen den Punkten {@link #a} und {@link #b}.
 */
public class KettenSpannRenderState extends EntityRenderState {
    /** Ein Endpunkt der Kette. */
    public Vec3 a = Vec3.ZERO;
    /** Der andere Endpunkt der Kette. */
    public Vec3 b = Vec3.ZERO;
    /**
     * Fields not written by the renderer keep Java defaults: false and 0.
     */
    public boolean licht;
    public boolean leuchtet;
    public double zeit;
    public int hauptfarbe;
    public int zweitfarbe;
}
