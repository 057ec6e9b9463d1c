/*
 * Draws the carriage entity with KutscheModell at twice the model's size. Each frame,
 * extractRenderState copies the motion flag, horse count and ornament string from the entity into
 * a KutscheRenderState, and the model's setupAnim then reads only that state.
 */
package io.github.galvoto.schuetzenfest.client.umzug;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.umzug.KutscheEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/** Renderer der Königskutsche, doppelt so groß wie das Modell. */
public class KutscheRenderer extends MobRenderer<KutscheEntity, KutscheRenderState, KutscheModell> {

    /** Maßstab gegenüber dem Modell. */
    static final float MASSSTAB = 2F;

    private static final Identifier TEXTUR =
            Schuetzenfest.id("textures/entity/umzug/koenigskutsche.png");

    public KutscheRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius; the model's root comes from baking the layer
        // registered under SCHICHT.
        super(context, new KutscheModell(context.bakeLayer(KutscheModell.SCHICHT)), 1.6F);
    }

    @Override
    public KutscheRenderState createRenderState() {
        return new KutscheRenderState();
    }

    @Override
    public void extractRenderState(KutscheEntity entity, KutscheRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Bewegung zuverlässig aus den Rohpositionen (Tick zu Tick) ableiten
        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        // Only horizontal movement since the previous tick counts, and vertical motion is ignored.
        // For dx = 0.003 and dz = 0 the sum is 9.0E-6, below the threshold, so the carriage counts
        // as standing.
        state.faehrt = dx * dx + dz * dz > 1.0E-5;
        state.eigenePferde = entity.eigenePferde();

        // gewählte Schmuck-Farben als Text
        state.schmuck = entity.schmuck().plaetze();
    }

    @Override
    protected void scale(KutscheRenderState state, PoseStack poseStack) {
        // Doubling here makes the model's 8 units per block fill a full block.
        poseStack.scale(MASSSTAB, MASSSTAB, MASSSTAB);
    }

    @Override
    public Identifier getTextureLocation(KutscheRenderState state) {
        return TEXTUR;
    }
}
