/*
 * Draws the Imbiss lights entity with two ImbissLichterModell instances, one for lit and one for
 * dark bulbs, whose visibility setupAnim splits between them. extractRenderState copies the
 * entity's yaw into the shared LosbudenLichterRenderState. submit then turns, scales and shifts
 * the pose and hands each model to LampenZeichner, gated by the LampenDetail settings.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.kirmes.ImbissLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public class ImbissLichterRenderer
        extends EntityRenderer<ImbissLichterEntity, LosbudenLichterRenderState> {
    /**
     * Emissive eyes render type over the lights texture, used so lit bulbs glow independently of
     * the surrounding darkness.
     */
    private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

    private final ImbissLichterModell an;
    private final ImbissLichterModell aus;

    public ImbissLichterRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.an = new ImbissLichterModell(context.bakeLayer(ImbissLichterModell.SCHICHT_AN), true);
        this.aus = new ImbissLichterModell(context.bakeLayer(ImbissLichterModell.SCHICHT_AUS), false);
    }

    @Override
    public LosbudenLichterRenderState createRenderState() {
        return new LosbudenLichterRenderState();
    }

    @Override
    public void extractRenderState(final ImbissLichterEntity entity, final LosbudenLichterRenderState state,
            final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The yaw is the only value added to the base state, and submit rotates by it.
        state.yRot = entity.getYRot();
    }

    @Override
    protected AABB getBoundingBoxForCulling(final ImbissLichterEntity entity, final float partialTick) {
        // Half-width of the culling box. The box is 12 blocks across on both horizontal axes and
        // reaches 6.5 blocks up from the entity's feet, so the lights stay drawn while any part of
        // that volume is on screen.
        final double halb = 6.0;
        return new AABB(entity.position().add(-halb, 0.0, -halb), entity.position().add(halb, 6.5, halb));
    }

    @Override
    public void submit(final LosbudenLichterRenderState state, final PoseStack poseStack,
            final SubmitNodeCollector collector, final CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);

        poseStack.pushPose();
        // Um die Gierung drehen, gespiegelt auf doppelte Größe bringen, dann die Wurzel verschieben.
        poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));
        // The negative X and Y flip the model into entity-model orientation, and the factor 2
        // draws it at twice its defined size.
        poseStack.scale(-2.0f, -2.0f, 2.0f);
        // This runs after the scale, so -1.501 model units become 3.002 blocks upward in the
        // world, because the -2 scale flips and doubles Y.
        poseStack.translate(0.0f, -1.501f, 0.0f);

        if (LampenDetail.lichter()) {
            // Lit bulbs use the glowing render type and a fixed light value instead of the world
            // light.
            LampenZeichner.zeichne(collector, poseStack, this.an, state, LEUCHTEND, 15728880);
        }
        if (LampenDetail.dunkle(state)) {
            // Dark bulbs use the model's own render type and the entity's world light, so they
            // shade like normal geometry.
            LampenZeichner.zeichne(collector, poseStack, this.aus, state, this.aus.renderType(LichterSchicht.TEXTUR),
                    state.lightCoords);
        }
        // Restores the pose stack, so anything drawn afterwards sees the unmodified matrix.
        poseStack.popPose();
    }
}
