/*
 * Render layer that draws the bird a second time with one damage texture, showing only the parts
 * whose stage equals this layer's stage. The renderer registers one instance for each of the two
 * damage stages.
 */
package io.github.galvoto.schuetzenfest.client.vogelschuss;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.TeilZustand;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Zeichnet alle Teile in dem Schadens-Zustand, fuer den diese Schicht steht — jede
 * Schadensstufe braucht ihre eigene Textur.
 */
public class HolzvogelSchadenSchicht extends RenderLayer<HolzvogelRenderState, HolzvogelVogelModell>
{
    private final HolzvogelVogelModell modell;
    private final TeilZustand stufe;
    private final Identifier textur;

    public HolzvogelSchadenSchicht(
            RenderLayerParent<HolzvogelRenderState, HolzvogelVogelModell> parent,
            ModelPart root, TeilZustand stufe, Identifier textur)
    {
        super(parent);
        // The predicate matches only this stage. When RUMPF is at another stage, the model sets
        // skipDraw, so the trunk itself is hidden while its damaged children are still drawn.
        this.modell = new HolzvogelVogelModell(root, zustand -> zustand == stufe);
        this.stufe = stufe;
        this.textur = textur;
    }

    @Override
    public void submit(
            PoseStack poseStack, SubmitNodeCollector nodeCollector,
            int packedLight, HolzvogelRenderState state, float yRot, float xRot)
    {
        // Skips the submit when no part is at this stage, since the model would then draw nothing.
        if (!state.teile.containsValue(this.stufe))
        {
            return;
        }

        // Uses this layer's own model and texture with the parent's packed light; NO_OVERLAY
        // leaves out the hurt tint.
        nodeCollector.submitModel(this.modell, state, poseStack, this.modell.renderType(this.textur),
                packedLight, OverlayTexture.NO_OVERLAY, state.outlineColor);
    }
}
