package io.github.galvoto.schuetzenfest.client.kirmes;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * The renderer fills this in extractRenderState every frame, and the Kulisse models read it in
 * setupAnim.
 */
public class AutoscooterKulisseRenderState extends EntityRenderState {

    /// Wohin die Kulisse zeigt.
    public float yRot;

    /// Läuft gerade Musik, nach der sich die Lichter richten?
    public boolean musik;

    /// Schläge der Musik, aus den Musik-Ticks dieses Frames berechnet.
    public double schlaege;
}
