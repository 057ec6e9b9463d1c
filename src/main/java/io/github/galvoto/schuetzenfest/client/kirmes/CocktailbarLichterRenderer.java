package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.kirmes.CocktailbarLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Zeichnet die Lampen der Cocktailbar mit {@link CocktailbarLichterModell}: leuchtend und, in der
 * Nähe, dunkel.
 */
public class CocktailbarLichterRenderer extends EntityRenderer<CocktailbarLichterEntity, LosbudenLichterRenderState> {

    /** Shares the Ferris wheel's light texture. */
    private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

    /**
     * The bar is 13 blocks wide around the entity and its palm crowns reach about 5.5 blocks up.
     */
    private static final double REICHWEITE = 7.0;
    private static final double HOEHE = 6.5;

    private final CocktailbarLichterModell an;
    private final CocktailbarLichterModell aus;

    public CocktailbarLichterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.an = new CocktailbarLichterModell(context.bakeLayer(CocktailbarLichterModell.SCHICHT_AN), true);
        this.aus = new CocktailbarLichterModell(context.bakeLayer(CocktailbarLichterModell.SCHICHT_AUS), false);
    }

    @Override
    public LosbudenLichterRenderState createRenderState() {
        return new LosbudenLichterRenderState();
    }

    @Override
    public void extractRenderState(CocktailbarLichterEntity entity, LosbudenLichterRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYRot();
    }

    @Override
    protected AABB getBoundingBoxForCulling(CocktailbarLichterEntity entity, float partialTick) {
        return new AABB(entity.position().add(-REICHWEITE, 0, -REICHWEITE),
                entity.position().add(REICHWEITE, HOEHE, REICHWEITE));
    }

    @Override
    public void submit(LosbudenLichterRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);

        // Nach der Drehung der Entity ausrichten, dann in den Modellraum (gespiegelt, doppelt groß).
        poseStack.pushPose();
        poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));
        // At scale 2 one block is 8 model units, the JE_BLOCK of CocktailbarLampen; the model
        // floor at 24 units lands on the feet.
        poseStack.scale(-2F, -2F, 2F);
        poseStack.translate(0, -1.501F, 0);

        if (LampenDetail.lichter()) {
            LampenZeichner.zeichne(collector, poseStack, an, state, LEUCHTEND, LichterSchicht.VOLL_HELL);
        }
        if (LampenDetail.dunkle(state)) {
            LampenZeichner.zeichne(collector, poseStack, aus, state,
                    aus.renderType(LichterSchicht.TEXTUR), state.lightCoords);
        }
        poseStack.popPose();
    }
}
