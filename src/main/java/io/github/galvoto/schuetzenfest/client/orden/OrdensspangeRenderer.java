package io.github.galvoto.schuetzenfest.client.orden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import eu.pb4.trinkets.api.TrinketSlotAccess;
import eu.pb4.trinkets.api.client.TrinketRenderer;
import eu.pb4.trinkets.api.client.TrinketRendererRegistry;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.FestInhalte;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.orden.OrdenItem;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rendert Orden auf der Brust des Spielers. Mehrere Orden werden in Reihen zu
 * je drei angeordnet, der Königsschuss-Orden sitzt größer und mittig darüber.
 */
public final class OrdensspangeRenderer implements TrinketRenderer {

    /**
     * Half edge length of an ordinary medal, so each quad is 0.08 wide and tall.
     */
    private static final float HALB = 0.04f;
    // Der Königsschuss-Orden wird größer und mittig über den anderen gezeichnet.
    private static final float HALB_KOENIG = 0.06f;
    /**
     * Column spacing; with 0.08-wide quads, neighbours in a row overlap by 0.005.
     */
    private static final float SCHRITT_X = 0.075f;
    private static final float SCHRITT_Y = 0.085f;
    private static final float START_X = 0.065f;
    private static final float START_Y = -0.16f;
    // Leicht vor der Jackenfläche, damit die Orden nicht mit dem Körper
    // z-fighten.
    private static final float VOR_JACKE = -0.045f;
    /**
     * Sets both the column (modulo) and the row (division) below, so changing it reflows every
     * medal.
     */
    private static final int PRO_REIHE = 3;

    /**
     * One shared instance serves every medal item; it keeps no per-item state.
     */
    public static void register() {
        OrdensspangeRenderer renderer = new OrdensspangeRenderer();
        for (Item item : FestInhalte.ORDEN.values()) {
            TrinketRendererRegistry.registerRenderer(item, renderer);
        }
    }

    @Override
    public void submit(
            ItemStack stack,
            TrinketSlotAccess slot,
            EntityModel<? extends LivingEntityRenderState> model,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            LivingEntityRenderState state,
            float limbAngle,
            float limbDistance) {

        // Anything other than a medal on a humanoid model and state draws nothing.
        if (!(stack.getItem() instanceof OrdenItem orden)
                || !(model instanceof HumanoidModel<?> humanoid)
                || !(state instanceof HumanoidRenderState humanoidState)) {
            return;
        }

        float x;
        float y;
        float halb;
        if (orden.art() == OrdenArt.KOENIGSSCHUSS) {
            // Der König-Orden sitzt mittig über den Reihen der übrigen Orden.
            x = 0;
            // Further towards negative y than START_Y, which keeps it above the first row at
            // -0.16.
            y = -0.24f;
            halb = HALB_KOENIG;
        } else {
            // Platz im Slot bestimmt Spalte und Reihe.
            int platz = slot.index();
            // Example: slot index 4 gives column 1, row 1, so x = 0.14 and y = -0.075.
            x = START_X + (platz % PRO_REIHE) * SCHRITT_X;
            y = START_Y + (platz / PRO_REIHE) * SCHRITT_Y;
            halb = HALB;
        }

        // Each OrdenArt needs a texture named after its item id under textures/item.
        Identifier textur = Schuetzenfest.id("textures/item/" + orden.art().itemId() + ".png");
        RenderType art = RenderTypes.entityCutout(textur);

        // Matched by the pop below, so these offsets do not carry over to later rendering.
        poseStack.pushPose();

        // Must come first so that x, y and VOR_JACKE are measured from the chest.
        TrinketRenderer.translateToChest(poseStack, humanoid, humanoidState);

        // Orden ein Stück vor die Jackenfläche setzen (-z = zum Betrachter hin).
        poseStack.translate(x, y, VOR_JACKE);

        // Front and back are drawn as separate quads so the medal shows from both sides.
        collector.submitCustomGeometry(poseStack, art, (pose, vc) -> {
            viereck(vc, pose, halb, light, false);
            viereck(vc, pose, halb, light, true);
        });

        poseStack.popPose();
    }

    /**
     * A square of side 2h centred on the origin in the local XY plane, with UVs spanning the whole
     * texture.
     */
    private static void viereck(VertexConsumer vc, PoseStack.Pose pose, float h, int licht,
            boolean rueckseite) {
        // Ecken (x,y) mit ihren UVs; die Rückseite nimmt die Ecken in umgekehrter
        // Reihenfolge, damit sie von hinten sichtbar ist.
        float[][] ecken = {
                {-h, -h, 0f, 0f},
                {h, -h, 1f, 0f},
                {h, h, 1f, 1f},
                {-h, h, 0f, 1f},
        };
        for (int i = 0; i < 4; i++) {
            // Reversing the index order flips the winding; both faces keep the same normal.
            float[] e = ecken[rueckseite ? 3 - i : i];
            vc.addVertex(pose, e[0], e[1], 0f)
                    .setColor(0xFFFFFFFF)
                    .setUv(e[2], e[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(licht)
                    .setNormal(pose, 0f, 0f, -1f);
        }
    }
}
