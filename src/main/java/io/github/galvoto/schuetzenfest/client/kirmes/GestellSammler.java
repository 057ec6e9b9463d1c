/*
 * Wraps a SubmitNodeCollector so that submissions of one given frame model are drawn right away
 * through ModellZeichner, but only those with no UV mapping and an outline value of 0. Every other
 * model submission and every other kind of submission goes unchanged to the target collector. The
 * public constructor uses the root collector as its target. order() returns a new wrapper whose
 * target is an ordered collector taken from the root, while the root and the frame model are kept.
 * Interception therefore holds both at the top level and in every ordered collector handed out.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;

/**
 * Fängt Aufträge für das Gestell-Modell (ohne UV-Mapping und Umrandung) ab
 * und zeichnet sie über {@link ModellZeichner}; alles andere läuft
 * unverändert ans Ziel weiter.
 */
final class GestellSammler implements SubmitNodeCollector {
    /**
     * Receives every pass-through call: either the root itself or an ordered collector obtained
     * from it.
     */
    private final OrderedSubmitNodeCollector ziel;
    /**
     * Kept so that intercepted models are always drawn against the root and new ordered collectors
     * are always requested from it, even when this wrapper sits on an ordered target.
     */
    private final SubmitNodeCollector wurzel;
    /**
     * Compared by reference, so only this exact model instance is intercepted, not other models of
     * the same class.
     */
    private final Model<?> gestell;

    /**
     * Entry point for callers: the root serves as both target and root.
     */
    GestellSammler(SubmitNodeCollector wurzel, Model<?> gestell) {
        this(wurzel, wurzel, gestell);
    }

    private GestellSammler(OrderedSubmitNodeCollector ziel, SubmitNodeCollector wurzel, Model<?> gestell) {
        this.ziel = ziel;
        this.wurzel = wurzel;
        this.gestell = gestell;
    }

    @Override
    public <S> void submitModel(Model<? super S> modell, S state, PoseStack posen,
                                RenderType typ, int hell, int overlay, int farbe,
                                UvMapping mapping, int umrandung) {
        // All three conditions must hold. A submission of the frame model with a UV mapping or a
        // nonzero outline takes the normal path below. An intercepted call is drawn through
        // wurzel, not ziel, so it does not pass through the ordered collector this wrapper may
        // hold.
        if (modell == gestell && mapping == null && umrandung == 0) {
            ModellZeichner.zeichne(wurzel, posen, modell, state, typ, hell, overlay, farbe, 1F);
        } else {
            // Forwards with every argument untouched, including the UV mapping and the outline.
            ziel.submitModel(modell, state, posen, typ, hell, overlay, farbe, mapping, umrandung);
        }
    }

    /** Auch geordnete Sammler fangen das Gestell ab. */
    @Override
    public OrderedSubmitNodeCollector order(int reihenfolge) {
        // Each call builds a fresh wrapper. The order number goes to the root, not to the current
        // target, so a wrapper reached through order() asks the root again.
        return new GestellSammler(wurzel.order(reihenfolge), wurzel, gestell);
    }

    // ── Der Rest sind Durchreichungen ans eigentliche Ziel ──────────────

    @Override
    public void submitShadow(PoseStack posen, float groesse,
                             List<EntityRenderState.ShadowPiece> stuecke) {
        ziel.submitShadow(posen, groesse, stuecke);
    }

    @Override
    public void submitNameTag(PoseStack posen, Vec3 messpunkt, int hell, Component text,
                              boolean gesehenVon, int hintergrund, CameraRenderState kamera) {
        ziel.submitNameTag(posen, messpunkt, hell, text, gesehenVon, hintergrund, kamera);
    }

    @Override
    public void submitText(PoseStack posen, float x, float y, FormattedCharSequence text,
                           boolean tiefeOffen, Font.DisplayMode modus, int hell, int farbe,
                           int hintergrund, int overlay) {
        ziel.submitText(posen, x, y, text, tiefeOffen, modus, hell, farbe, hintergrund, overlay);
    }

    @Override
    public void submitTextBackground(PoseStack posen, float x1, float y1, float x2, float y2,
                                     int farbe, Font.DisplayMode modus, int licht) {
        ziel.submitTextBackground(posen, x1, y1, x2, y2, farbe, modus, licht);
    }

    @Override
    public void submitFlame(PoseStack posen, EntityRenderState state, Quaternionf drehung) {
        ziel.submitFlame(posen, state, drehung);
    }

    @Override
    public void submitLeash(PoseStack posen, EntityRenderState.LeashState leine) {
        ziel.submitLeash(posen, leine);
    }

    /**
     * A crumbling overlay for the frame model is not intercepted; it reaches the target as is.
     */
    @Override
    public <S> void submitCrumblingOverlay(Model<? super S> modell, S state, PoseStack posen,
                                           RenderType typ, int hell, int zerfall, int farbe,
                                           ModelFeatureRenderer.CrumblingOverlay overlay) {
        ziel.submitCrumblingOverlay(modell, state, posen, typ, hell, zerfall, farbe, overlay);
    }

    @Override
    public void submitMovingBlock(PoseStack posen, MovingBlockRenderState block, int hell) {
        ziel.submitMovingBlock(posen, block, hell);
    }

    @Override
    public void submitBlockModel(PoseStack posen, RenderType typ, List<BlockStateModelPart> teile,
                                 int[] farben, int hell, int overlay, int farbe) {
        ziel.submitBlockModel(posen, typ, teile, farben, hell, overlay, farbe);
    }

    @Override
    public void submitBreakingBlockModel(PoseStack posen, List<BlockStateModelPart> teile,
                                         int fortschritt, boolean standard) {
        ziel.submitBreakingBlockModel(posen, teile, fortschritt, standard);
    }

    @Override
    public void submitShapeOutline(PoseStack posen, VoxelShape form, RenderType typ,
                                   int farbe, float dicke, boolean tiefeOffen) {
        ziel.submitShapeOutline(posen, form, typ, farbe, dicke, tiefeOffen);
    }

    @Override
    public void submitItem(PoseStack posen, ItemDisplayContext anzeige, int hell, int overlay,
                           int durchzeit, int[] farben, ItemQuads quads,
                           ItemStackRenderState.FoilType folie) {
        ziel.submitItem(posen, anzeige, hell, overlay, durchzeit, farben, quads, folie);
    }

    /**
     * Geometry submitted through a custom renderer is not checked against the frame model.
     */
    @Override
    public void submitCustomGeometry(PoseStack posen, RenderType typ,
                                     SubmitNodeCollector.CustomGeometryRenderer renderer) {
        ziel.submitCustomGeometry(posen, typ, renderer);
    }

    @Override
    public void submitQuadParticleGroup(QuadParticleRenderState partikel) {
        ziel.submitQuadParticleGroup(partikel);
    }

    @Override
    public void submitGizmoPrimitives(DrawableGizmoPrimitives.Group einsatz,
                                      CameraRenderState kamera, boolean ziehen) {
        ziel.submitGizmoPrimitives(einsatz, kamera, ziehen);
    }
}
