/*
 * Draws vehicles in three steps. The constructor bakes one model for each vehicle kind. Once per
 * frame, extractRenderState copies the entity's interpolated values into a FahrzeugRenderState.
 * submit then builds the pose from that state alone and hands the matching model to the collector.
 * The culling box is widened so that attachments reaching beyond the physics box are not cut off.
 */
package io.github.galvoto.schuetzenfest.client.fuhrpark;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;
import io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart;
import io.github.galvoto.schuetzenfest.fuhrpark.Kranarbeit;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/** Zeichnet ein Fahrzeugmodell in Blickrichtung (Yaw), inkl. animierter
 *  Anbauten und Neigung: Autokran-Ausleger, Bagger-Schaufel. */
public class FahrzeugRenderer extends EntityRenderer<FahrzeugEntity, FahrzeugRenderState> {

    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/fuhrpark/fahrzeuge.png");

    /** Halbe Ausdehnung und Hoehe der Culling-Box gewoehnlicher Fahrzeuge. */
    private static final double LAENGE = 16.0, HOEHE = 5.0;
    /** Reichweite des Autokrans – seine Culling-Box reicht so weit in alle Richtungen. */
    private static final double KRAN_REICHWEITE = 56.0;

    /**
     * The constructor fills this map for every Fahrzeugart, so the lookup in submit finds a model
     * for any kind the state holds.
     */
    private final Map<Fahrzeugart, FahrzeugModell> modelle = new EnumMap<>(Fahrzeugart.class);

    public FahrzeugRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        for (Fahrzeugart a : Fahrzeugart.values()) {
            modelle.put(a, new FahrzeugModell(ctx.bakeLayer(FahrzeugModell.schicht(a))));
        }
    }

    @Override
    public FahrzeugRenderState createRenderState() {
        return new FahrzeugRenderState();
    }

    @Override
    public void extractRenderState(FahrzeugEntity entity, FahrzeugRenderState st, float partialTicks) {
        super.extractRenderState(entity, st, partialTicks);
        st.art = entity.art();
        // rotLerp faengt den 359°→1°-Sprung ab, der sonst einmal ums Fahrzeug
        // gedreht haette.
        st.yRot = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        // Crane and excavator positions are sampled at game time plus the partial tick, so
        // attachments move smoothly between ticks. For other kinds these fields are null.
        st.kran = st.art == Fahrzeugart.AUTOKRAN
                ? Kranarbeit.stellung(entity.kranLage((double) entity.level().getGameTime() + partialTicks)) : null;
        st.neigung = entity.neigung();
        st.radWeg = entity.radWeg(partialTicks);
        // Drehpunkt: beim Bagger fester Punkt, sonst Fahrzeug-Mitte.
        st.drehpunkt = st.art == Fahrzeugart.BAGGER ? 6.375f : FahrzeugEntity.laenge(st.art) / 2f;
        st.bagger = st.art == Fahrzeugart.BAGGER
                ? entity.baggerStellung((double) entity.level().getGameTime() + partialTicks) : null;
    }

    @Override
    protected AABB getBoundingBoxForCulling(FahrzeugEntity entity, float partialTicks) {
        // Groessere BB – die Arme greifen jenseits der Physik-Box hinaus.
        if (entity.art() == Fahrzeugart.AUTOKRAN) {
            // For the crane the box spans 56 blocks in every horizontal direction, from 1 below
            // the entity to 56 above it. For example, an entity at (0, 64, 0) gives (-56, 63, -56)
            // to (56, 120, 56).
            return new AABB(entity.position().add(-KRAN_REICHWEITE, -1, -KRAN_REICHWEITE),
                    entity.position().add(KRAN_REICHWEITE, KRAN_REICHWEITE, KRAN_REICHWEITE));
        }
        // For other kinds the box has a 32 by 32 footprint and runs from 1 block below to 5 blocks
        // above the entity's position.
        return new AABB(entity.position().add(-LAENGE, -1, -LAENGE),
                entity.position().add(LAENGE, HOEHE, LAENGE));
    }

    @Override
    public void submit(FahrzeugRenderState st, PoseStack pose, SubmitNodeCollector nodes,
                       CameraRenderState cam) {
        super.submit(st, pose, nodes, cam);
        FahrzeugModell modell = modelle.get(st.art);
        // Every transform below is undone by the matching popPose, so nothing leaks into later
        // renderers sharing this PoseStack.
        pose.pushPose();
        // Yaw um die Hochachse.
        pose.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-st.yRot)));
        // Neigung um den Drehpunkt entlang der Laengsachse.
        if (st.neigung != 0f) {
            // Moving to the pivot, rotating and moving back tilts the vehicle about z = drehpunkt
            // instead of its origin. The excavator uses 6.375, and other kinds use half their
            // length.
            pose.translate(0, 0, st.drehpunkt);
            pose.mulPose(new Matrix4f().rotationX((float) Math.toRadians(-st.neigung)));
            pose.translate(0, 0, -st.drehpunkt);
        }
        // Modellraum auf den Kopf gespiegelt, wie bei Entity-Modellen ueblich.
        pose.scale(-1f, -1f, 1f);
        // This offset is applied after the flip, so it acts in the mirrored model space.
        pose.translate(0, -1.501f, 0);
        nodes.submitModel(modell, st, pose, modell.renderType(TEXTUR), st.lightCoords, OverlayTexture.NO_OVERLAY,
                st.outlineColor);
        pose.popPose();
    }
}
