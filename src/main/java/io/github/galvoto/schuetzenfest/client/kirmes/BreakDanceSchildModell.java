package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceLampen;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Das Schild an der mittleren Sonne der Fassade, als eigenes Modell
 * mit einem leuchtenden Glanz, der während der Fahrt im Takt wechselt.
 */
public class BreakDanceSchildModell extends EntityModel<FahrgeschaeftRenderState> {

    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(
            Schuetzenfest.id("break_dance"), "schild");
    /**
     * Its size must match the 256 x 128 given in createBodyLayer.
     */
    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/kirmes/break_dance_schild.png");
    /** Glanz über das ganze Schild. */
    private static final RenderType ALLE = RenderTypes.eyes(
            Schuetzenfest.id("textures/entity/kirmes/break_dance_schild_glanz_alle.png"));
    /** Glanzbilder für das Lauflicht, reihum. */
    private static final RenderType[] TAKTE = {
            RenderTypes.eyes(Schuetzenfest.id("textures/entity/kirmes/break_dance_schild_glanz_0.png")),
            RenderTypes.eyes(Schuetzenfest.id("textures/entity/kirmes/break_dance_schild_glanz_1.png")),
            RenderTypes.eyes(Schuetzenfest.id("textures/entity/kirmes/break_dance_schild_glanz_2.png")) };

    /** Das Glanzprogramm in Ticks: Lauflicht, Blinken, Gesamtlänge. */
    private static final int LAUF = 48;
    private static final int BLINK = 24;
    /**
     * The running light takes 48 ticks and blinking 24. The remaining 20 of the 92 ticks show the
     * full glow.
     */
    private static final int PROGRAMM = 92;

    private final ModelPart schild;

    public BreakDanceSchildModell(ModelPart root) {
        super(root);
        this.schild = root.getChild("schild");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        final float b = 56f;
        final float h = 32f;
        netz.getRoot().addOrReplaceChild("schild",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-b, -h, 0f, 2f * b, 2f * h, 1f),
                // An der Stelle des mittleren Prunksterns.
                BreakDanceModell.prunkPose(BreakDanceLampen.PRUNKSTERNE.get(8)));
        return LayerDefinition.create(netz, 256, 128);
    }

    /** Das Schild fährt beim Aufbau nach den ersten acht Sternen aus. */
    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        int n = BreakDanceLampen.PRUNKSTERNE.size();
        // The star window 0.55 to 0.80 is 0.25 wide, split into n shares. The sign starts after 8
        // shares and takes 3, capped at 0.80. For example, with 16 stars it runs from 0.675 to
        // 0.721875. These numbers must change together with klappen in BreakDanceModell.
        float stueck = 0.25f / n;
        float a = 0.55f + 8f * stueck;
        Klappen.einziehen(schild, Klappen.abschnitt(state.offen, a, Math.min(0.80f, a + 3f * stueck)));
    }

    /**
     * Der Glanz zum Zeitpunkt {@code zeit}: im Stand ganz, während der
     * Fahrt erst Lauflicht, dann Blinken, dann ganz. {@code null} heißt
     * in diesem Takt kein Glanz.
     */
    static RenderType glanz(boolean faehrt, float zeit) {
        if (!faehrt) {
            return ALLE;
        }
        // floorMod keeps t in 0 to 91, even for negative time.
        int t = Math.floorMod((int) zeit, PROGRAMM);
        if (t < LAUF) {
            // The image changes every 3 ticks and cycles through all three: t 0-2 uses image 0,
            // 3-5 image 1, 6-8 image 2, 9 image 0.
            return TAKTE[(t / 3) % TAKTE.length];
        }
        if (t < LAUF + BLINK) {
            // On and off alternate every 4 ticks: 48-51 on, 52-55 off, giving three cycles in 24
            // ticks.
            return (t - LAUF) / 4 % 2 == 0 ? ALLE : null;
        }
        return ALLE;
    }

    /**
     * Zeichnet das Schild immer voll hell; den Glanz nur bei ganz
     * ausgefahrener Anlage und eingeschalteten Lichtern.
     */
    public static class Schicht
            extends RenderLayer<FahrgeschaeftRenderState, EntityModel<FahrgeschaeftRenderState>> {

        private final BreakDanceSchildModell modell;

        public Schicht(RenderLayerParent<FahrgeschaeftRenderState, EntityModel<FahrgeschaeftRenderState>> parent,
                       BreakDanceSchildModell modell) {
            super(parent);
            this.modell = modell;
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector,
                           int light, FahrgeschaeftRenderState state, float yRot, float xRot) {
            // The sign ignores the light argument and is always submitted at full brightness.
            collector.submitModel(modell, state, poseStack, modell.renderType(TEXTUR),
                    15728880, OverlayTexture.NO_OVERLAY, state.outlineColor);
            RenderType glanz = glanz(state.faehrt, state.ageInTicks);
            // glanz returns null for the dark blink ticks, so nothing is submitted then.
            if (glanz != null && state.offen >= 1f && LampenDetail.lichter()) {
                collector.submitModel(modell, state, poseStack, glanz,
                        15728880, OverlayTexture.NO_OVERLAY, state.outlineColor);
            }
        }
    }
}
