/*
 * Draws the Ferris wheel's lights as a layer on top of the ride, but only once `offen` has reached
 * 1. The lit-bulb model is drawn emissive at full brightness. The dark-bulb model is drawn with
 * the light the layer receives. Both draws are independent, so close to the camera both models are
 * submitted in the same frame.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Die elektrischen Lichter des Riesenrads: ein Modell für die leuchtenden, eines für die
 * dunklen Birnen.
 */
public class LichterSchicht extends RenderLayer<FahrgeschaeftRenderState, EntityModel<FahrgeschaeftRenderState>> {

    /**
     * Also used by LikoerLichterRenderer, which draws its bulbs from the same texture.
     */
    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/kirmes/riesenrad_lichter.png");

    /** 240,240 — volle Helligkeit. */
    static final int VOLL_HELL = 0x00F000F0;

    /**
     * The eyes render type ignores world light; with VOLL_HELL the lit bulbs glow even at night.
     */
    private static final RenderType LEUCHTEND = RenderTypes.eyes(TEXTUR);

    /**
     * Both models come in from the parent renderer; `an` gets LEUCHTEND, `aus` its own render type
     * and the layer's light.
     */
    private final EntityModel<FahrgeschaeftRenderState> an;
    private final EntityModel<FahrgeschaeftRenderState> aus;

    public LichterSchicht(RenderLayerParent<FahrgeschaeftRenderState, EntityModel<FahrgeschaeftRenderState>> parent,
                          EntityModel<FahrgeschaeftRenderState> an,
                          EntityModel<FahrgeschaeftRenderState> aus) {
        super(parent);
        this.an = an;
        this.aus = aus;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int light,
                       FahrgeschaeftRenderState state, float yRot, float xRot) {
        // Lichter erst, wenn das Fahrgeschäft ganz aufgebaut ist.
        if (state.offen < 1f) return;
        // Only false during Iris' shadow pass, so the glowing bulbs stay out of the shadow map.
        if (LampenDetail.lichter()) {
            LampenZeichner.zeichne(nodeCollector, poseStack, an, state, LEUCHTEND, VOLL_HELL);
        }
        // Needs a squared camera distance of at most 48 × 48 = 2304 and no shadow pass; farther
        // away only the lit bulbs are drawn.
        if (LampenDetail.dunkle(state)) {
            LampenZeichner.zeichne(nodeCollector, poseStack, aus, state,
                    aus.renderType(TEXTUR), light);
        }
    }
}
