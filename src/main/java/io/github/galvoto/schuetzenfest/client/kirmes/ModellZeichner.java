/*
 * Submits a model's part tree as custom geometry and drops cubes whose bounding sphere lies
 * outside the camera's view cone or would appear smaller than a pixel threshold. zeichne hands the
 * collector a callback that animates the model, copies the pose into a fresh stack and calls teil
 * on the root. teil recurses through the parts, reusing two scratch vectors for every transform.
 * Blickfeld is built once per submission from the current camera and window; in the shadow pass it
 * raises a non-zero threshold and turns off both the cone and back-face tests.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galvoto.schuetzenfest.client.mixin.ModelPartZugriff;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Zeichnet Modelle als eigene Geometrie und lässt dabei Würfel aus, die
 * außerhalb des Blickfelds liegen oder auf dem Bildschirm zu klein wären.
 */
public final class ModellZeichner {
    /**
     * Only static helpers, so no instances.
     */
    private ModellZeichner() {
    }

    /** Mindestgröße in Pixeln für Gestelle. */
    public static final float GESTELL_PIXEL = 1f;

    /** Mindestgröße in Pixeln während des Schattendurchgangs. */
    public static final float SCHATTEN_PIXEL = 2.5f;

    /**
     * Gibt das Modell direkt in den Puffer aus; Würfel unter {@code minPixel}
     * Bildschirmgröße fallen weg, {@code 0} zeichnet alle.
     */
    public static <S> void zeichne(SubmitNodeCollector collector, PoseStack poseStack,
            Model<? super S> modell, S state, RenderType renderType, int light, int overlay,
            int farbe, float minPixel) {
        // Animation runs inside the callback, right before the parts are read, so their rotations
        // match this state when the geometry is emitted.
        collector.submitCustomGeometry(poseStack, renderType, (pose, vc) -> {
            modell.setupAnim(state);
            // A fresh stack seeded with the callback's pose lets teil push and pop without
            // touching the caller's poseStack.
            PoseStack stapel = new PoseStack();
            stapel.last().set(pose);
            teil(modell.root(), stapel, vc, new Ausgabe(light, overlay, farbe), new Vector3f(),
                    new Vector3f(), Blickfeld.jetzt(minPixel));
        });
    }

    /** Zeichnet ein Modell als Kulisse; mit Umrandung über die normale Model-Pipeline. */
    public static <S> void kulisse(SubmitNodeCollector collector, PoseStack poseStack,
            Model<? super S> modell, S state, RenderType renderType, int light,
            int textur, boolean lampe) {
        // A non-zero textur goes to submitModel as its last argument. Zero takes the culled path
        // with colour -1 (all bits set): lamps pass 0 so every cube is drawn, frames pass
        // GESTELL_PIXEL.
        if (textur != 0) {
            collector.submitModel(modell, state, poseStack, renderType, light, OverlayTexture.NO_OVERLAY, textur);
        } else {
            zeichne(collector, poseStack, modell, state, renderType, light, OverlayTexture.NO_OVERLAY, -1,
                    lampe ? 0f : GESTELL_PIXEL);
        }
    }

    /**
     * Per-vertex constants, passed unchanged down the recursion.
     */
    private record Ausgabe(int licht, int overlay, int farbe) {
    }

    private static void teil(ModelPart teil, PoseStack stapel, VertexConsumer vc, Ausgabe aus,
            Vector3f normale, Vector3f ecke, Blickfeld blick) {
        // An invisible part ends its whole branch, children included.
        if (!teil.visible) {
            return;
        }
        // Works only because the mixin accessor is applied to ModelPart; it exposes the cube list
        // and the child map.
        ModelPartZugriff zugriff = (ModelPartZugriff) teil;
        List<ModelPart.Cube> wuerfel = zugriff.schuetzenfest$wuerfel();
        Map<String, ModelPart> kinder = zugriff.schuetzenfest$kinder();
        // Returning before pushPose keeps push and pop paired.
        if (wuerfel.isEmpty() && kinder.isEmpty()) {
            return;
        }

        // The part's transform stays on the stack for its cubes and all children, and the popPose
        // at the end undoes it.
        stapel.pushPose();
        teil.translateAndRotate(stapel);
        PoseStack.Pose pose = stapel.last();
        Matrix4f m = pose.pose();
        // A skipDraw part still transforms and recurses; only its own cubes are left out. The
        // stretch factor is the length of the longest of the matrix's three basis columns, so a
        // uniform scale of 2 gives 2.
        if (!teil.skipDraw && !wuerfel.isEmpty()) {
            // Größte Achsenstreckung der Matrix, um Würfelradien in Blickraum umzurechnen.
            float streck = (float) Math.sqrt(Math.max(
                    m.m00() * m.m00() + m.m01() * m.m01() + m.m02() * m.m02(),
                    Math.max(m.m10() * m.m10() + m.m11() * m.m11() + m.m12() * m.m12(),
                            m.m20() * m.m20() + m.m21() * m.m21() + m.m22() * m.m22())));
            for (int i = 0; i < wuerfel.size(); i++) {
                ModelPart.Cube w = wuerfel.get(i);
                // Sizes are in model pixels. A 2×2×1 cube has diagonal 3, so at stretch 1 its
                // radius is 3 / 32 ≈ 0.094 blocks.
                float dx = w.maxX - w.minX;
                float dy = w.maxY - w.minY;
                float dz = w.maxZ - w.minZ;
                // Radius der Hüllkugel in Blöcken (Pixel / 16, halbe Diagonale).
                float radius = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / 32f * streck;
                // The centre is (min + max) / 2 / 16 in block units. zeichnet treats the origin of
                // the resulting space as the eye.
                m.transformPosition(
                        (w.minX + w.maxX) / 32f, (w.minY + w.maxY) / 32f, (w.minZ + w.maxZ) / 32f, ecke);
                if (blick.zeichnet(ecke.x(), ecke.y(), ecke.z(), radius)) {
                    for (ModelPart.Polygon seite : w.polygons) {
                        ModelPart.Vertex[] ecken = seite.vertices();
                        // The first vertex serves as a point on the face's plane for the back-face
                        // test.
                        ModelPart.Vertex e0 = ecken[0];
                        m.transformPosition(e0.worldX(), e0.worldY(), e0.worldZ(), ecke);
                        // With the eye at the origin, a positive dot product of normal and face
                        // point means the face points away. A NaN result fails the test, so that
                        // face is drawn. The test is skipped when kegel is false.
                        pose.transformNormal(seite.normal(), normale);
                        // Vom Auge abgewandte Seiten auslassen.
                        if (!blick.kegel() || !(normale.dot(ecke) > 0)) {
                            float nx = normale.x();
                            float ny = normale.y();
                            float nz = normale.z();
                            for (ModelPart.Vertex e : ecken) {
                                // Each vertex overwrites the same scratch vector and is emitted
                                // with the face's shared normal.
                                m.transformPosition(e.worldX(), e.worldY(), e.worldZ(), ecke);
                                vc.addVertex(ecke.x(), ecke.y(), ecke.z(), aus.farbe(), e.u(), e.v(),
                                        aus.overlay(), aus.licht(), nx, ny, nz);
                            }
                        }
                    }
                }
            }
        }
        // Children are drawn after this part's cubes, while its transform is still on the stack.
        for (ModelPart kind : kinder.values()) {
            teil(kind, stapel, vc, aus, normale, ecke, blick);
        }
        stapel.popPose();
    }

    /** Blickkegel der Kamera und Mindestgröße, gegen die Würfel als Kugeln geprüft werden. */
    record Blickfeld(float fx, float fy, float fz, double halbWinkel, boolean kegel,
            float pixelJeEinheit, float minPixel) {
        /**
         * During the shadow pass a non-zero minimum becomes at least SCHATTEN_PIXEL, so
         * GESTELL_PIXEL 1 turns into 2.5. A minimum of 0 stays 0.
         */
        static Blickfeld jetzt(float minPixel) {
            boolean schatten = LampenDetail.schattendurchgang();
            float mindest = schatten && minPixel > 0f ? Math.max(minPixel, SCHATTEN_PIXEL) : minPixel;
            try {
                Minecraft mc = Minecraft.getInstance();
                Camera kamera = mc.gameRenderer.mainCamera();
                Vector3fc f = kamera.forwardVector();
                // Vertical half-angle of the field of view, in radians.
                double senkrecht = Math.toRadians(kamera.getFov()) / 2.0;
                // Halber Winkel zur Bildschirmecke.
                Window fenster = mc.getWindow();
                // The height is clamped to at least 1, and the aspect ratio falls back to 16:9
                // when the window height is 0.
                int hoehe = Math.max(1, fenster.getHeight());
                double seiten = fenster.getHeight() > 0
                        ? (double) fenster.getWidth() / fenster.getHeight() : 16.0 / 9.0;
                // Example: fov 70 gives 35°, tan ≈ 0.700; at aspect 16/9, sqrt(1 + a²) ≈ 2.04,
                // product ≈ 1.43, diagonal ≈ 55°.
                double diagonal = Math.atan(Math.tan(senkrecht) * Math.sqrt(1.0 + seiten * seiten));
                // Ein unbrauchbarer Blickwinkel lässt nichts weg.
                if (!(senkrecht > 0) || !(diagonal > 0) || diagonal >= 1.5207963267948965) {
                    // The limit is π/2 − 0.05. This fallback has no cone and no minimum, so
                    // zeichnet accepts everything.
                    return new Blickfeld(0, 0, 0, Math.PI, false, 0, 0);
                }
                // Pixels covered by one block at distance 1. At height 1080 and 35°, this is 540 /
                // 0.700 ≈ 771.
                float jeEinheit = (float) (hoehe / 2.0 / Math.tan(senkrecht));
                return new Blickfeld(f.x(), f.y(), f.z(), diagonal, !schatten, jeEinheit, mindest);
            } catch (RuntimeException e) {
                // Any runtime exception while reading camera or window gives the same
                // draw-everything fallback.
                return new Blickfeld(0, 0, 0, Math.PI, false, 0, 0);
            }
        }

        /** Abstand, unter dem immer gezeichnet wird. */
        static final float NAH = 4f;

        boolean zeichnet(float x, float y, float z, float radius) {
            float abstand = (float) Math.sqrt(x * x + y * y + z * z);
            // Cubes within NAH blocks, or whose sphere contains the eye, are always drawn.
            if (abstand < NAH || abstand <= radius) {
                return true;
            }
            // Compares the projected diameter 2·r·jeEinheit / distance with minPixel. At r = 0.1,
            // jeEinheit ≈ 771 and distance 100, that is about 1.54 px: kept at 1, dropped at 2.5.
            if (minPixel > 0 && 2f * radius * pixelJeEinheit < minPixel * abstand) {
                return false;
            }
            if (!kegel) {
                return true;
            }
            // Angle between the centre direction and the forward vector. The clamp keeps rounding
            // from pushing acos out of its domain.
            double winkel = Math.acos(Math.max(-1f, Math.min(1f,
                    (x * fx + y * fy + z * fz) / abstand)));
            // The cone is widened by asin(r / d), the half-angle the sphere covers. Because d > r
            // here, asin is defined.
            return winkel <= halbWinkel + Math.asin(radius / abstand);
        }

    }

}
