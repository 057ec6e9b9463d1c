/*
 * A villager render layer that draws the instrument of a playing villager and poses his arms for
 * it. uebertragen runs while the render state is filled and stores the role from the main-hand
 * item, or an empty entry if the villager is invisible or sleeping. posieren and submit read that
 * role back through rolle. posieren swaps the folded arms for separate arms set by Musikerhaltung.
 * submit draws an untinted base model, then two tinted copies for roles with colour parts.
 * register must run before renderers are built, because the constructor bakes
 * SpielmannsModell.SCHICHT.
 */
package io.github.galvoto.schuetzenfest.client.musik;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.client.farben.VereinsfarbenAnzeige;
import io.github.galvoto.schuetzenfest.client.kleidung.DorfUniformSchicht;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;

import java.util.Optional;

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
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;

import org.jspecify.annotations.Nullable;

/**
 * Zeichnet das Instrument des Dorfbewohners, der eines hält, und färbt dessen Farbteile in den
 * Vereinsfarben.
 *
 * <p>Rolle und Farben holt die Schicht aus dem Renderzustand.
 */
public class SpielmannsSchicht<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    /** Welche Rolle der Dorfbewohner spielt; fehlt der Eintrag, gibt's kein Modell. */
    public static final RenderStateDataKey<Optional<Musikerrolle>> ROLLE = RenderStateDataKey.create(() -> "schuetzenfest:musikerrolle");

    /**
     * All three passes in submit sample this one texture.
     */
    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/spielmannszug/instrumente.png");

    /** Ordnung, in der die Instrumentenmodelle abgegeben werden. */
    static final int ORDNUNG = 20;

    /**
     * All three models bake the same layer and differ only in their Lage. grund is drawn untinted;
     * haupt and zweit are tinted with the two club colours.
     */
    private final SpielmannsModell grund;
    private final SpielmannsModell haupt;
    private final SpielmannsModell zweit;

    public SpielmannsSchicht(RenderLayerParent<S, M> parent, EntityRendererProvider.Context context) {
        super(parent);
        this.grund = new SpielmannsModell(context.bakeLayer(SpielmannsModell.SCHICHT), SpielmannsModell.Lage.GRUND);
        this.haupt = new SpielmannsModell(context.bakeLayer(SpielmannsModell.SCHICHT), SpielmannsModell.Lage.HAUPTFARBE);
        this.zweit = new SpielmannsModell(context.bakeLayer(SpielmannsModell.SCHICHT), SpielmannsModell.Lage.ZWEITFARBE);
    }

    /**
     * Non-villagers get no entry, and rolle then yields null for them. An invisible or sleeping
     * villager gets an empty Optional, so he shows no instrument and keeps his folded arms.
     */
    public static void uebertragen(LivingEntity entity, LivingEntityRenderState state) {
        if (entity instanceof Villager v) {
            Musikerrolle rolle = v.isInvisible() || v.isSleeping() ? null : Musikerrolle.von(v.getMainHandItem());
            state.setData(ROLLE, Optional.ofNullable(rolle));
        }
    }

    /** Die Rolle des Dorfbewohners im Bild, oder {@code null}, wenn er nicht spielt. */
    public static @Nullable Musikerrolle rolle(LivingEntityRenderState state) {
        // A missing key gives null here, which counts the same as an empty Optional: not playing.
        var rolle = state.getData(ROLLE);
        return rolle == null ? null : rolle.orElse(null);
    }

    /**
     * Hebt die Arme des Dorfbewohners in die Spielhaltung, wenn er ein Instrument hält.
     *
     * @return {@code true}, wenn er spielt
     */
    public static boolean posieren(ModelPart wurzel, LivingEntityRenderState state, ModelPart arme, ModelPart kopf) {
        ModelPart rechts = wurzel.getChild("schuetzenfest_arm_rechts");
        ModelPart links = wurzel.getChild("schuetzenfest_arm_links");

        Musikerrolle rolle = rolle(state);
        boolean spielt = rolle != null;

        // Beim Spielen ersetzen die getrennten Arme die verschränkten Arme des Dorfbewohners.
        arme.visible = !spielt;
        // Visibility is written on every call, playing or not, so arms shown in one call never
        // stay visible in a later one.
        rechts.visible = spielt;
        links.visible = spielt;

        // The nod is added to kopf.xRot rather than assigned, so it stacks on the head rotation
        // already set before this call.
        if (spielt) {
            // ageInTicks carries the partial tick, so the sines move smoothly. For example, at t =
            // 10 the beat phase is 10 × 0.628 ≈ 2π, one full beat.
            Musikerhaltung.Winkel w = Musikerhaltung.winkel(rolle, state.ageInTicks);
            Musikerhaltung.stellen(w, rechts, links);

            // Der Kopf nickt im Takt der Haltung mit.
            kopf.xRot += w.nicken();
        }
        return spielt;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int light, S state, float yRot, float xRot) {
        Musikerrolle rolle = rolle(state);
        if (rolle == null) {
            return;
        }

        // The tint 0xFFFFFFFF is opaque white, which leaves the texture colours as they are; every
        // playing role gets this pass.
        nodeCollector.order(ORDNUNG).submitModel(
                this.grund, state, poseStack, this.grund.renderType(TEXTUR), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, state.outlineColor
        );

        // Roles without colour parts end after the base pass.
        if (!SpielmannsModell.hatFarbteile(rolle)) {
            return;
        }

        // Fehlen die Farben im Renderzustand, gelten die aktuell angezeigten Vereinsfarben.
        Vereinsfarben farben = state.getData(DorfUniformSchicht.FARBEN);
        // A villager whose state carries no club colours still gets tinted parts.
        if (farben == null) {
            farben = VereinsfarbenAnzeige.aktuell();
        }

        // ARGB.opaque sets full alpha, so a colour stored without alpha bits, such as 0x3366CC, is
        // drawn as 0xFF3366CC.
        nodeCollector.order(ORDNUNG).submitModel(
                this.haupt, state, poseStack, this.haupt.renderType(TEXTUR), light, OverlayTexture.NO_OVERLAY,
                ARGB.opaque(farben.hauptfarbe()), null, state.outlineColor
        );
        nodeCollector.order(ORDNUNG).submitModel(
                this.zweit, state, poseStack, this.zweit.renderType(TEXTUR), light, OverlayTexture.NO_OVERLAY,
                ARGB.opaque(farben.zweitfarbe()), null, state.outlineColor
        );
    }

    /** Meldet Modellschicht, Item-Eigenschaft und die Schicht für Dorfbewohner an. */
    public static void register() {
        // The layer definition must be known before the constructor bakes it.
        ModelLayerRegistry.registerModelLayer(SpielmannsModell.SCHICHT, SpielmannsModell::createBodyLayer);
        // Item model files refer to the condition by this id; the mapper ties it to the codec.
        ConditionalItemModelProperties.ID_MAPPER.put(Schuetzenfest.id("musiker_haelt"), MusikerHaeltEigenschaft.MAP_CODEC);

        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            // Only villager renderers get the layer.
            if (entityType != EntityTypes.VILLAGER) {
                return;
            }

            // The raw cast lets the generic constructor take the renderer whatever its declared
            // type parameters.
            helper.register(new SpielmannsSchicht<>((RenderLayerParent) renderer, context));
        });
    }
}
