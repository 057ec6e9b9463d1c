/*
 * Draws TaxiEntity with TaxiModell. extractRenderState copies the entity's driven distance into
 * TaxiRenderState, and TaxiModell.setupAnim turns that distance into wheel rotation. scale doubles
 * the model so that its half-block units become full blocks.
 */
package io.github.galvoto.schuetzenfest.client.taxi;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.taxi.TaxiEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class TaxiRenderer extends MobRenderer<TaxiEntity, TaxiRenderState, TaxiModell> {

    /** Das Modell wird doppelt so groß gezeichnet. */
    static final float MASSSTAB = 2f;

    private static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/taxi/taxi.png");

    public TaxiRenderer(final EntityRendererProvider.Context context) {
        // The 1.2 is the shadow radius passed to MobRenderer.
        super(context, new TaxiModell(context.bakeLayer(TaxiModell.SCHICHT)), 1.2f);
    }

    @Override
    public TaxiRenderState createRenderState() {
        return new TaxiRenderState();
    }

    @Override
    public void extractRenderState(final TaxiEntity entity, final TaxiRenderState state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // No partialTicks value goes into this call, so the wheel angle follows whatever
        // gefahren() returns for the entity.
        state.gefahren = (float) entity.gefahren();
    }

    @Override
    protected void scale(final TaxiRenderState state, final PoseStack poseStack) {
        // The scale is uniform so the wheel's shape stays round; TaxiModell's PIXEL of 8 assumes
        // this factor of 2.
        poseStack.scale(MASSSTAB, MASSSTAB, MASSSTAB);
    }

    @Override
    public Identifier getTextureLocation(final TaxiRenderState state) {
        return TEXTUR;
    }
}
