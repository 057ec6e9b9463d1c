/*
 * Render layer for villagers in the band. uebertragen copies the role from the entity's
 * Liveband.MUSIKER attachment into the render state under ROLLE, and rolle reads it back. If no
 * value was set there, rolle gives null and nothing is posed or drawn. posieren turns the band
 * arms of the villager model itself, or leaves posing to SpielmannsSchicht when there are no
 * angles. submit draws the instrument model, and register registers its geometry and attaches the
 * layer only to the villager renderer.
 */
package io.github.galvoto.schuetzenfest.client.festabend;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.client.musik.SpielmannsSchicht;
import io.github.galvoto.schuetzenfest.festabend.Bandrolle;
import io.github.galvoto.schuetzenfest.festabend.Liveband;

import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Zeichnet Dorfbewohnern, die in der Band spielen, ihr Instrument ({@link BandInstrumentModell})
 * und stellt ihre Arme nach der {@link Bandrolle}.
 */
public class BandInstrumentSchicht<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    /** Bandrolle der Entity im Render-Zustand. */
    public static final RenderStateDataKey<Optional<Bandrolle>> ROLLE = RenderStateDataKey.create(() -> "schuetzenfest:bandrolle");

    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/band/instrumente.png");
    /** Reihenfolge, mit der die Schicht eingereicht wird. */
    static final int ORDNUNG = 20;

    /**
     * The layer bakes its own model once per renderer from the registered layer SCHICHT.
     */
    private final BandInstrumentModell modell;

    public BandInstrumentSchicht(RenderLayerParent<S, M> parent, EntityRendererProvider.Context context) {
        super(parent);
        this.modell = new BandInstrumentModell(context.bakeLayer(BandInstrumentModell.SCHICHT));
    }

    /**
     * Setzt die Rolle eines Dorfbewohners in den Render-Zustand; leer, wenn er unsichtbar ist,
     * keine Rolle hat oder {@code WILLI} ist.
     */
    public static void uebertragen(LivingEntity entity, LivingEntityRenderState state) {
        // Only villagers get ROLLE set; for all other entities rolle stays null.
        if (entity instanceof Villager) {
            // An invisible villager counts as having no role, so neither the instrument nor the
            // band arms appear.
            var musiker = entity.isInvisible() ? null : entity.getAttached(Liveband.MUSIKER);
            // WILLI is already filtered out here, so the state only ever holds roles that winkel
            // gives angles for.
            Bandrolle rolle = musiker == null || musiker.rolle() == Bandrolle.WILLI ? null : musiker.rolle();
            ((FabricRenderState) state).setData(ROLLE, Optional.ofNullable(rolle));
        }
    }

    public static Bandrolle rolle(LivingEntityRenderState state) {
        Optional<Bandrolle> rolle = ((FabricRenderState) state).getData(ROLLE);
        // A missing key and an empty Optional both yield null.
        return rolle == null ? null : rolle.orElse(null);
    }

    /**
     * Stellt die Arme nach der Rolle: wer spielt, zeigt die Band-Arme statt der gewohnten Arme und
     * nickt mit dem Kopf. Ohne Haltung darf {@link SpielmannsSchicht} posieren.
     */
    public static void posieren(ModelPart wurzel, LivingEntityRenderState state, ModelPart arme, ModelPart kopf) {
        // Models without the band arm parts are left alone; the right arm serves as the check
        // because armeAnlegen always adds both arms together.
        if (!wurzel.hasChild(BandHaltung.ARM_RECHTS)) return;
        var rechts = wurzel.getChild(BandHaltung.ARM_RECHTS);
        var links = wurzel.getChild(BandHaltung.ARM_LINKS);
        var rolle = rolle(state);
        var w = rolle == null ? null : BandHaltung.winkel(rolle, state.ageInTicks);
        // Without angles, SpielmannsSchicht gets the first chance. If it does not pose, the normal
        // arms become visible and the band arms stay hidden.
        if (w == null && SpielmannsSchicht.posieren(wurzel, state, arme, kopf)) return;
        boolean spielt = w != null;
        arme.visible = !spielt;
        rechts.visible = spielt;
        links.visible = spielt;
        if (spielt) {
            BandHaltung.stellen(w, rechts, links);
            // The nod is added to the head's existing pitch rather than replacing it.
            kopf.xRot += w.nicken();
        }
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int light, S state, float yRot, float xRot) {
        // Villagers without a role submit nothing.
        if (rolle(state) == null) return;
        // The colour -1 sets all ARGB bits, which is opaque white, so the texture is drawn without
        // tint.
        nodeCollector.order(ORDNUNG)
                .submitModel(modell, state, poseStack,
                        modell.renderType(TEXTUR), light, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor);
    }

    public static void register() {
        ModelLayerRegistry.registerModelLayer(BandInstrumentModell.SCHICHT, BandInstrumentModell::createBodyLayer);
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            // The layer is attached only to villager renderers, matching the instanceof check in
            // uebertragen.
            if (entityType == EntityTypes.VILLAGER) {
                helper.register(new BandInstrumentSchicht<>((RenderLayerParent) renderer, context));
            }
        });
    }
}
