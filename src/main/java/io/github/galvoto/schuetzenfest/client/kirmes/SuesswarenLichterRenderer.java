/*
 * Renders the sweets stand's backdrop, its lettering and its lamps as one entity.
 * extractRenderState copies the entity's yaw into the LosbudenLichterRenderState, and submit turns
 * the whole pose by that yaw. It then queues three layers through ModellZeichner and
 * LampenZeichner, each at its own scale and height. The lettering and the lit bulbs use eye render
 * types with a fixed full-brightness light value, while the backdrop and the dark bulbs use the
 * entity's own light.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.SuesswarenLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Zeichnet die Kulisse des Süßwarenstands, ihre Leuchtschrift in voller Helligkeit und die Lampen,
 * leuchtend oder dunkel.
 */
public class SuesswarenLichterRenderer extends EntityRenderer<SuesswarenLichterEntity, LosbudenLichterRenderState> {
    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/kirmes/suesswaren_kulisse.png");
    static final Identifier SCHRIFT_TEXTUR =
            Schuetzenfest.id("textures/entity/kirmes/suesswaren_leuchtschrift.png");

    /**
     * Eye render types let the lit bulbs and the lettering glow whatever light surrounds the
     * stand.
     */
    private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);
    private static final RenderType SCHRIFT_LEUCHTEND = RenderTypes.eyes(SCHRIFT_TEXTUR);
    /**
     * Half width of the culling box in blocks on x and z, which gives an 11 by 11 block square
     * around the entity.
     */
    private static final double REICHWEITE = 5.5;
    /** Höhe der Culling-Box über dem Stand. */
    private static final double HOEHE = 11.0;

    /**
     * The backdrop and the lettering come from two separately baked layers; the lamps likewise
     * come as two models, built with true for lit and false for dark.
     */
    private final SuesswarenKulisseModell koerper;
    private final SuesswarenKulisseModell schrift;
    private final SuesswarenLichterModell an;
    private final SuesswarenLichterModell aus;

    public SuesswarenLichterRenderer(EntityRendererProvider.Context kontext) {
        super(kontext);
        this.koerper = new SuesswarenKulisseModell(kontext.bakeLayer(SuesswarenKulisseModell.SCHICHT));
        this.schrift = new SuesswarenKulisseModell(kontext.bakeLayer(SuesswarenKulisseModell.SCHICHT_SCHRIFT));
        this.an = new SuesswarenLichterModell(kontext.bakeLayer(SuesswarenLichterModell.SCHICHT_AN), true);
        this.aus = new SuesswarenLichterModell(kontext.bakeLayer(SuesswarenLichterModell.SCHICHT_AUS), false);
    }

    @Override
    public LosbudenLichterRenderState createRenderState() {
        return new LosbudenLichterRenderState();
    }

    @Override
    public void extractRenderState(
            SuesswarenLichterEntity entity, LosbudenLichterRenderState zustand,
            float tickDelta) {
        super.extractRenderState(entity, zustand, tickDelta);
        // The yaw is the only entity value this renderer adds to the state, and submit rotates by
        // its negation.
        zustand.yRot = entity.getYRot();
    }

    @Override
    protected int getBlockLightLevel(SuesswarenLichterEntity entity, BlockPos pos) {
        // Pinning the block light at 15 keeps the block part of zustand.lightCoords at its
        // maximum, so the backdrop and the dark bulbs stay visible at night.
        return 15;
    }

    @Override
    protected AABB getBoundingBoxForCulling(SuesswarenLichterEntity entity, float tickDelta) {
        // The box reaches half a block below the entity and HOEHE above it, so the tall stand is
        // kept while any part of it is in view; an entity at y 64 is kept for a view spanning y
        // 63.5 to 75.
        return new AABB(entity.position().add(-REICHWEITE, -0.5, -REICHWEITE),
                entity.position().add(REICHWEITE, HOEHE, REICHWEITE));
    }

    @Override
    public void submit(
            LosbudenLichterRenderState zustand,
            PoseStack poseStack, SubmitNodeCollector warteschlange, CameraRenderState kamera) {
        super.submit(zustand, poseStack, warteschlange, kamera);

        poseStack.pushPose();
        // Rotating by -yRot about Y before any layer makes all three face the entity's direction;
        // this outer push is only undone by the final popPose.
        poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-zustand.yRot)));

        // Kulisse mit dem Licht der Umgebung
        poseStack.pushPose();
        // The negative x and y scale flips the model into world orientation, so translating by
        // -1.501 here lifts the backdrop 1.501 blocks.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0, -1.501, 0);
        ModellZeichner.kulisse(warteschlange, poseStack, koerper, zustand,
                koerper.renderType(TEXTUR), zustand.lightCoords, zustand.outlineColor, false);
        poseStack.popPose();

        // Leuchtschrift in voller Helligkeit
        poseStack.pushPose();
        // At half scale the offset is doubled to -3.002, so the half-size lettering still sits
        // 1.501 blocks up, level with the backdrop.
        poseStack.scale(-0.5F, -0.5F, 0.5F);
        poseStack.translate(0, -3.002, 0);
        ModellZeichner.kulisse(warteschlange, poseStack, schrift, zustand,
                SCHRIFT_LEUCHTEND, 15728880, zustand.outlineColor, true);
        poseStack.popPose();

        // Lampen: leuchtende in voller Helligkeit, dunkle mit dem Licht der Umgebung
        poseStack.scale(-2, -2, 2);
        poseStack.translate(0, -1.501, 0);
        // Each bulb layer is drawn only when its LampenDetail check passes, so the lit layer, the
        // dark layer, both or neither may be queued.
        if (LampenDetail.lichter()) {
            LampenZeichner.zeichne(warteschlange, poseStack, an, zustand, LEUCHTEND, 15728880);
        }
        if (LampenDetail.dunkle(zustand)) {
            LampenZeichner.zeichne(warteschlange, poseStack, aus,
                    zustand, aus.renderType(LichterSchicht.TEXTUR), zustand.lightCoords);
        }
        poseStack.popPose();
    }
}
