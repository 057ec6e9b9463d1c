/*
 * Render layer of the bumper car that draws its two lamp models from AutoscooterLichterModell. The
 * lit model is drawn glowing with a fixed light value, the dark model with the normal render type
 * and the world light passed in by the parent renderer. LampenDetail switches each pass on or off.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/// Zeichnet die Lichter des Autoscooter-Wagens: die leuchtenden
/// eigenleuchtend, die dunklen mit dem Licht der Welt.
public class AutoscooterLichterSchicht extends RenderLayer<AutoscooterRenderer.Zustand, AutoscooterModell> {

    /**
     * The eyes render type lets the lit bulbs glow regardless of world light.
     */
    private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

    private final AutoscooterLichterModell an;
    private final AutoscooterLichterModell aus;

    public AutoscooterLichterSchicht(
        final RenderLayerParent<AutoscooterRenderer.Zustand, AutoscooterModell> parent,
        final AutoscooterLichterModell an,
        final AutoscooterLichterModell aus
    ) {
        super(parent);
        this.an = an;
        this.aus = aus;
    }

    @Override
    public void submit(
        final PoseStack poseStack,
        final SubmitNodeCollector nodeCollector,
        final int light,
        final AutoscooterRenderer.Zustand state,
        final float yRot,
        final float xRot
    ) {
        // Only the lit pass replaces the world light with a fixed value.
        if (LampenDetail.lichter()) LampenZeichner.zeichne(nodeCollector, poseStack, an, state, LEUCHTEND, 15728880);
        // The dark pass is checked against the car's state and uses the light the parent renderer
        // passes in.
        if (LampenDetail.dunkle(state)) LampenZeichner.zeichne(nodeCollector, poseStack, aus, state, aus.renderType(LichterSchicht.TEXTUR), light);
    }
}
