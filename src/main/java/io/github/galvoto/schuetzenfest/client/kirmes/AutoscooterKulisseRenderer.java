/*
 * Draws the backdrop entity in two passes under one yaw rotation. extractRenderState copies the
 * yaw and, when music is playing and a floor glow is configured, the current beat count into the
 * render state. submit then draws the body, both neon models and the effect light at normal size,
 * and the lit and dark lamp models at double size. Each on/off pair reads the same state, so a
 * tube or bulb appears in exactly one model of its pair.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisseEntity;
import io.github.galvoto.schuetzenfest.kirmes.Bodenschein;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;

import java.util.OptionalDouble;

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

/// Zeichnet die Autoscooter-Kulisse: Körper, Neonröhren, Effektlicht und die
/// Lichter rundum.
public class AutoscooterKulisseRenderer extends EntityRenderer<AutoscooterKulisseEntity, AutoscooterKulisseRenderState> {

    /**
     * Shared by the body and both neon models, whose layers are built with the same texture size.
     */
    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/kirmes/autoscooter_kulisse.png");
    /**
     * The eyes render type draws the lit tubes glowing, independent of the world light.
     */
    private static final RenderType NEON_LEUCHTEND = RenderTypes.eyes(TEXTUR);

    private static final RenderType LAMPEN_LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

    /// Ausdehnung der Kulisse für das Culling, in Blöcken.
    private static final double REICHWEITE = 21.0;
    /**
     * The culling box reaches 21 blocks to each side and from 1 block below to 12 blocks above the
     * entity, 42 by 13 by 42 blocks in all.
     */
    private static final double HOEHE = 12.0;
    /**
     * Null when no "autoscooter" floor glow exists; extractRenderState then keeps musik false, so
     * the neon falls back to running by time.
     */
    private static final Bodenschein.Schein SCHEIN = Bodenschein.fuer("autoscooter").orElse(null);
    /**
     * Null when no "autoscooter" effect light exists; submit then skips the effect light.
     */
    private static final Effektlicht.Anlage EFFEKTLICHT = Effektlicht.fuer("autoscooter").orElse(null);

    private final AutoscooterKulisseModell koerper;
    private final AutoscooterNeonModell neonAn;
    private final AutoscooterNeonModell neonAus;
    private final AutoscooterKulisseLichterModell lampenAn;
    private final AutoscooterKulisseLichterModell lampenAus;

    public AutoscooterKulisseRenderer(final EntityRendererProvider.Context context) {
        super(context);
        koerper = new AutoscooterKulisseModell(context.bakeLayer(AutoscooterKulisseModell.SCHICHT));
        neonAn = new AutoscooterNeonModell(context.bakeLayer(AutoscooterNeonModell.SCHICHT_AN), true);
        neonAus = new AutoscooterNeonModell(context.bakeLayer(AutoscooterNeonModell.SCHICHT_AUS), false);
        lampenAn = new AutoscooterKulisseLichterModell(context.bakeLayer(AutoscooterKulisseLichterModell.SCHICHT_AN), true);
        lampenAus = new AutoscooterKulisseLichterModell(context.bakeLayer(AutoscooterKulisseLichterModell.SCHICHT_AUS), false);
    }

    @Override
    public AutoscooterKulisseRenderState createRenderState() {
        return new AutoscooterKulisseRenderState();
    }

    @Override
    public void extractRenderState(
        final AutoscooterKulisseEntity entity,
        final AutoscooterKulisseRenderState state,
        final float partialTick
    ) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYRot();

        // The music ticks are looked up by entity id and game time plus the partial tick; the
        // result is empty when no music is playing for this entity.
        final OptionalDouble ticks = KirmesMusikClient.musikTicks(entity.getId(), entity.level().getGameTime(), partialTick);
        // Requiring SCHEIN as well means Bodenschein.schlaege is never called with a null glow.
        state.musik = ticks.isPresent() && SCHEIN != null;
        state.schlaege = state.musik ? Bodenschein.schlaege(SCHEIN, ticks.getAsDouble()) : 0;
    }

    /// Die Kulisse ist immer voll beleuchtet.
    @Override
    protected int getBlockLightLevel(final AutoscooterKulisseEntity entity, final BlockPos pos) {
        // Returning the maximum block level makes state.lightCoords independent of the backdrop's
        // surroundings.
        return 15;
    }

    @Override
    protected AABB getBoundingBoxForCulling(final AutoscooterKulisseEntity entity, final float partialTick) {
        return new AABB(
            entity.position().add(-REICHWEITE, -1, -REICHWEITE),
            entity.position().add(REICHWEITE, HOEHE, REICHWEITE));
    }

    @Override
    public void submit(
        final AutoscooterKulisseRenderState state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final CameraRenderState camera
    ) {
        super.submit(state, poseStack, collector, camera);

        poseStack.pushPose();
        // Rotating by the negated yaw turns the backdrop toward state.yRot; both passes below
        // inherit this rotation.
        poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));

        // Körper, Neon und Effektlicht in einfacher Größe.
        poseStack.pushPose();
        // Flipping X and Y matches the model's downward Y axis. With the translate, a vertex at
        // model height 24 pixels (1.5 blocks) ends at 1.501 minus 1.5, that is 0.001 blocks above
        // the entity position.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0, -1.501, 0);
        ModellZeichner.kulisse(collector, poseStack, koerper, state, koerper.renderType(TEXTUR), state.lightCoords, state.outlineColor, false);
        // The lit tubes get a fixed light value instead of the world light, so they stay bright in
        // the dark.
        ModellZeichner.kulisse(collector, poseStack, neonAn, state, NEON_LEUCHTEND, 15728880, state.outlineColor, true);
        // The dark tubes use the normal render type and the world light from state.lightCoords.
        ModellZeichner.kulisse(collector, poseStack, neonAus, state, neonAus.renderType(TEXTUR), state.lightCoords, state.outlineColor, false);
        if (EFFEKTLICHT != null)
            EffektlichtSchicht.zeichne(poseStack, collector, state.lightCoords, EFFEKTLICHT, SCHEIN, state.schlaege, state.musik);
        // Popping here returns to the rotated, unscaled pose, so the double scale below does not
        // compound with the first flip.
        poseStack.popPose();

        // Die Lampen in doppelter Größe.
        poseStack.scale(-2, -2, 2);
        // Under the double scale, model height 24 pixels ends at 2 times 0.001, that is 0.002
        // blocks above the entity position, and every lamp offset covers twice the distance.
        poseStack.translate(0, -1.501, 0);
        // Lit and dark lamps have separate switches in LampenDetail; the dark ones are checked
        // against this state.
        if (LampenDetail.lichter())
            LampenZeichner.zeichne(collector, poseStack, lampenAn, state, LAMPEN_LEUCHTEND, 15728880);
        if (LampenDetail.dunkle(state))
            LampenZeichner.zeichne(collector, poseStack, lampenAus, state, lampenAus.renderType(LichterSchicht.TEXTUR), state.lightCoords);
        // Closes the pose pushed before the rotation, so the caller's stack is left as it was.
        poseStack.popPose();
    }
}
