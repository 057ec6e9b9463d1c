/*
 * Draws the shooting booth's light chain from the on and off layers of SchiessbudenLichterModell,
 * which are baked once in the constructor. Each frame both are submitted through LampenDetail and
 * LampenZeichner inside a pose turned to the entity's yaw. The yaw is the only value this renderer
 * adds to the render state, and LampenDetail can skip either pass.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.kirmes.SchiessbudenLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Zeichnet die Lichterkette der Schießbude: leuchtende Lampen voll hell, dunkle Lampen mit dem Umgebungslicht.
 */
public class SchiessbudenLichterRenderer
        extends EntityRenderer<SchiessbudenLichterEntity, LosbudenLichterRenderState> {
    private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

    private final SchiessbudenLichterModell an;
    private final SchiessbudenLichterModell aus;

    public SchiessbudenLichterRenderer(EntityRendererProvider.Context context) {
        super(context);
        an = new SchiessbudenLichterModell(context.bakeLayer(SchiessbudenLichterModell.SCHICHT_AN), true);
        aus = new SchiessbudenLichterModell(context.bakeLayer(SchiessbudenLichterModell.SCHICHT_AUS), false);
    }

    @Override
    public LosbudenLichterRenderState createRenderState() {
        return new LosbudenLichterRenderState();
    }

    @Override
    public void extractRenderState(SchiessbudenLichterEntity entity, LosbudenLichterRenderState state,
                                   float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYRot();
    }

    /** Die Lampen reichen weiter nach außen als die Entity selbst. */
    @Override
    protected AABB getBoundingBoxForCulling(SchiessbudenLichterEntity entity, float partialTick) {
        // The half-width is 6.5, the larger of 4.5 and 6.0 plus 0.5. The box therefore spans 13
        // blocks across and 6.5 blocks up from the entity position.
        double halb = Math.max(4.5, 6.0) + 0.5;
        return new AABB(entity.position().add(-halb, 0, -halb),
                entity.position().add(halb, 6.5, halb));
    }

    @Override
    public void submit(LosbudenLichterRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);

        // In die Ausrichtung der Entity drehen, dann auf Modellmaßstab bringen.
        poseStack.pushPose();
        poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));
        // Negative X and Y flip the model's axes, and the factor 2 doubles every model coordinate.
        poseStack.scale(-2F, -2F, 2F);
        // This is applied after the scale, so the shift is multiplied by -2 and lifts the model by
        // about 3 units in world space.
        poseStack.translate(0F, -1.501F, 0F);

        if (LampenDetail.lichter())
            LampenZeichner.zeichne(collector, poseStack, an, state, LEUCHTEND, 15728880);
        if (LampenDetail.dunkle(state))
            LampenZeichner.zeichne(collector, poseStack, aus, state, aus.renderType(LichterSchicht.TEXTUR),
                    state.lightCoords);

        poseStack.popPose();
    }
}
