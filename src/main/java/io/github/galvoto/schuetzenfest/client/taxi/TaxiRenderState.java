package io.github.galvoto.schuetzenfest.client.taxi;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Filled by TaxiRenderer.extractRenderState and read by TaxiModell.setupAnim.
 */
public class TaxiRenderState extends LivingEntityRenderState {

    /** Gefahrene Strecke für rollende Räder. */
    public float gefahren;
}
