package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Gemeinsamer Renderpfad für die Lampen: ohne Overlay, ohne Färbung.
 */
public final class LampenZeichner {

    private LampenZeichner() {
    }

    /**
     * Zeichnet ein Lampenmodell mit dem gegebenen RenderType und Licht, ohne Overlay und
     * ohne Färbung.
     */
    public static <S> void zeichne(SubmitNodeCollector collector, PoseStack poseStack,
                                   Model<? super S> modell, S state, RenderType typ, int licht) {
        // Colour -1 has every channel set, so nothing is tinted.
        ModellZeichner.zeichne(collector, poseStack, modell, state, typ, licht,
                OverlayTexture.NO_OVERLAY, -1, 0f);
    }
}
