/*
 * Renders the liqueur booth's lamp entity on its own. extractRenderState copies the yaw. submit
 * turns and scales the pose into model space, then draws the two LikoerLichterModell instances the
 * same way LichterSchicht does. The lit model is drawn emissive unless Iris' shadow pass runs; the
 * dark one is drawn within 48 blocks with the entity's light. Culling uses a fixed box around the
 * entity.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.kirmes.LikoerLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Zeichnet die Lampen der Likörbude mit {@link LikoerLichterModell}: leuchtend und, in der
 * Nähe, dunkel.
 */
public class LikoerLichterRenderer extends EntityRenderer<LikoerLichterEntity, LosbudenLichterRenderState> {

    /**
     * Same texture and eyes render type as the Ferris wheel lights.
     */
    private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

    private final LikoerLichterModell an;
    private final LikoerLichterModell aus;

    public LikoerLichterRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The flag must match the layer: true with SCHICHT_AN, false with SCHICHT_AUS.
        this.an = new LikoerLichterModell(context.bakeLayer(LikoerLichterModell.SCHICHT_AN), true);
        this.aus = new LikoerLichterModell(context.bakeLayer(LikoerLichterModell.SCHICHT_AUS), false);
    }

    @Override
    public LosbudenLichterRenderState createRenderState() {
        return new LosbudenLichterRenderState();
    }

    @Override
    public void extractRenderState(LikoerLichterEntity entity, LosbudenLichterRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // submit reads only the state, so the yaw must be copied here.
        state.yRot = entity.getYRot();
    }

    @Override
    protected AABB getBoundingBoxForCulling(LikoerLichterEntity entity, float partialTick) {
        // The box reaches 4 blocks to each side and 6.5 up. An entity at (10, 64, 10) gives (6,
        // 64, 6) to (14, 70.5, 14).
        final double halb = 4;
        return new AABB(entity.position().add(-halb, 0, -halb), entity.position().add(halb, 6.5, halb));
    }

    @Override
    public void submit(LosbudenLichterRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);

        // Nach der Drehung der Entity ausrichten, dann in den Modellraum (gespiegelt, doppelt groß).
        poseStack.pushPose();
        poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));
        poseStack.scale(-2f, -2f, 2f);
        // The translation is applied after the -2 scale. A model height of 1.5 (24 pixels, the
        // model floor) ends up 0.002 blocks above the entity's position.
        poseStack.translate(0, -1.501f, 0);

        if (LampenDetail.lichter()) {
            LampenZeichner.zeichne(collector, poseStack, an, state, LEUCHTEND, LichterSchicht.VOLL_HELL);
        }
        if (LampenDetail.dunkle(state)) {
            // The dark bulbs use the entity's light coordinates, so they darken with the world.
            LampenZeichner.zeichne(collector, poseStack, aus, state,
                    aus.renderType(LichterSchicht.TEXTUR), state.lightCoords);
        }

        // Matches the pushPose above, so the rotation and scale don't reach later draws.
        poseStack.popPose();
    }
}
