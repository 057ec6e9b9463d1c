/*
 * Draws the spire as a tapered slate shell. For each pair of neighbouring rings from
 * Turmhelm.RINGE it joins 24 ribs into four-cornered faces, splits each face into quads of about
 * one block at most, and gives every vertex the same packed light value. extractRenderState reads
 * that light once per frame from the block two above the block entity and stores it in Zustand.
 * submit hands the value to a geometry callback, and that callback runs helm, which builds the
 * faces through punkt, flaeche, mische, normale and ecke.
 */
package io.github.galvoto.schuetzenfest.client.kirche;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirche.KirchenBloecke;
import io.github.galvoto.schuetzenfest.kirche.Turmhelm;
import io.github.galvoto.schuetzenfest.kirche.TurmhelmBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/**
 * Rendert den Turmhelm als Schiefer-Mantel zwischen den Ringen aus {@link Turmhelm}.
 */
public class TurmhelmRenderer implements BlockEntityRenderer<TurmhelmBlockEntity, TurmhelmRenderer.Zustand> {

    /** Schiefer-Textur des Helms. */
    private static final RenderType SCHIEFER =
            RenderTypes.entityCutout(Schuetzenfest.id("textures/block/schiefer.png"));

    /** Vertex-Farbe: Weiß, die Textur bleibt unverändert. */
    private static final int WEISS = 0xFFFFFFFF;

    /** Nur die Render-Daten des Helms. */
    public static class Zustand extends BlockEntityRenderState {
        /** Gepackte Helligkeit zwei Blöcke über dem Block-Entity. */
        int licht;
    }

    /** Registriert den Renderer für den Turmhelm. */
    public static void register() {
        BlockEntityRenderers.register(KirchenBloecke.TURMHELM_ENTITY, kontext -> new TurmhelmRenderer());
    }

    @Override
    public Zustand createRenderState() {
        return new Zustand();
    }

    @Override
    public void extractRenderState(TurmhelmBlockEntity block, Zustand zustand, float teilTick,
            Vec3 kamera, ModelFeatureRenderer.CrumblingOverlay risse) {
        // super fills lightCoords and the other base fields first, so a block entity without a
        // level can still fall back to a usable light value.
        BlockEntityRenderer.super.extractRenderState(block, zustand, teilTick, kamera, risse);
        Level welt = block.getLevel();
        if (welt == null) {
            zustand.licht = zustand.lightCoords;
            return;
        }
        // Helligkeit zwei Blöcke über dem Block-Entity messen.
        BlockPos laterne = block.getBlockPos().above(2);
        // getBrightness gives 0 to 15 per layer. The usual packed-light layout puts sky light from
        // bit 20 up and block light in bits 4 to 7, so sky 15 and block 7 give 0xF00070.
        int himmel = welt.getBrightness(LightLayer.SKY, laterne);
        int block2 = welt.getBrightness(LightLayer.BLOCK, laterne);
        zustand.licht = (himmel << 20) | (block2 << 4);
    }

    @Override
    public void submit(Zustand zustand, PoseStack matrices, SubmitNodeCollector warteschlange, CameraRenderState kamera) {
        // Helligkeit aus dem Zustand, frisch je Frame.
        int licht = zustand.licht;
        // Copying licht into a local lets the callback capture only the int and not the state
        // object.
        warteschlange.submitCustomGeometry(matrices, SCHIEFER, (pose, vc) -> helm(pose, vc, licht));
    }

    /** Baut den Mantel des Turmhelms aus den Flächen zwischen benachbarten Ringen. */
    private static void helm(PoseStack.Pose pose, VertexConsumer vc, int licht) {
        // Every ring height is shifted down by 31 blocks, so a ring height of 0 lands at y = -31
        // relative to the block entity.
        double kopf = -31.0;
        double[][] ringe = Turmhelm.RINGE;
        int seiten = 24;
        // With n rings this draws n-1 bands, and fewer than two rings draw nothing.
        for (int stockwerk = 0; stockwerk + 1 < ringe.length; stockwerk++) {
            for (int rippe = 0; rippe < seiten; rippe++) {
                // The modulo closes the shell, so rib 23 joins back to rib 0.
                int naechste = (rippe + 1) % seiten;
                // The corners go lower on this rib, lower on the next, upper on the next, then
                // upper on this rib, matching flaeche's ul, ur, or, ol parameters.
                double[] unten = punkt(ringe[stockwerk], rippe, kopf);
                double[] unten2 = punkt(ringe[stockwerk], naechste, kopf);
                double[] oben = punkt(ringe[stockwerk + 1], naechste, kopf);
                double[] oben2 = punkt(ringe[stockwerk + 1], rippe, kopf);
                flaeche(pose, vc, unten, unten2, oben, oben2, licht);
            }
        }
    }

    /** Eine Gew\u00f6lbe-Ecke: Ring-Radius mal Rippen-Richtung, Ring-H\u00f6he. */
    private static double[] punkt(double[] ring, int rippe, double kopf) {
        // x and z are centred on 0.5, the middle of the block, and y is the ring's first entry
        // plus the offset.
        double winkel = Turmhelm.winkel(rippe);
        double abstand = Turmhelm.radius(ring, rippe);
        return new double[] {0.5 + Math.cos(winkel) * abstand, kopf + ring[0], 0.5 + Math.sin(winkel) * abstand};
    }

    /** Eine Rippen-Fl\u00e4che als Gitter von h\u00f6chstens {@code 1x1} Block gro\u00dfen Vierecken,
     * jedes mit der Textur einmal abgebildet. */
    private static void flaeche(PoseStack.Pose pose, VertexConsumer vc, double[] ul, double[] ur,
            double[] or, double[] ol, int licht) {
        double hoehe = ol[1] - ul[1];
        // The epsilon keeps a height that should be exactly 2 but comes out as 2.0000001 at two
        // rows instead of three. A height of 2.5 gives three rows, and a height of zero or less
        // still gets one.
        int zeilen = Math.max(1, (int) Math.ceil(hoehe - 1.0e-6));
        double breiteUnten = abstand(ul, ur);
        // Columns are counted from the lower edge only, so on a face that narrows upward the upper
        // quads just become thinner.
        int spalten = Math.max(1, (int) Math.ceil(breiteUnten - 1.0e-6));
        // Eine Normale für die ganze Fläche.
        float[] n = normale(ul, ur, ol);
        for (int z = 0; z < zeilen; z++) {
            double v0 = (double) z / zeilen;
            double v1 = (double) (z + 1) / zeilen;
            // Die Texturhöhe folgt der echten Zeilenhöhe.
            float bV = (float) (1.0 - (v1 - v0) * hoehe);
            for (int s = 0; s < spalten; s++) {
                double u0 = (double) s / spalten;
                double u1 = (double) (s + 1) / spalten;
                double[] q00 = mische(ul, ur, ol, or, u0, v0);
                double[] q10 = mische(ul, ur, ol, or, u1, v0);
                double[] q11 = mische(ul, ur, ol, or, u1, v1);
                double[] q01 = mische(ul, ur, ol, or, u0, v1);
                // Texturbreite = untere Kante des Vierecks, höchstens ein Block.
                float bU = (float) Math.min(1.0, abstand(q00, q10));
                // In u/v space the corners go lower-left, upper-left, upper-right, then
                // lower-right, with U counting down from bU to 0.
                ecke(vc, pose, q00, bU, 1.0f, n, licht);
                ecke(vc, pose, q01, bU, bV, n, licht);
                ecke(vc, pose, q11, 0.0f, bV, n, licht);
                ecke(vc, pose, q10, 0.0f, 1.0f, n, licht);
            }
        }
    }

    /** Bilinear innerhalb des Vierecks: {@code u} zwischen links/rechts, {@code v}
     * unten/oben. */
    private static double[] mische(double[] ul, double[] ur, double[] ol, double[] or, double u, double v) {
        double[] p = new double[3];
        for (int achse = 0; achse < 3; achse++) {
            // The lower and upper edges are interpolated by u first, then blended by v. u=0, v=0
            // returns ul, and u=1, v=1 returns or.
            double unten = ul[achse] + (ur[achse] - ul[achse]) * u;
            double oben = ol[achse] + (or[achse] - ol[achse]) * u;
            p[achse] = unten + (oben - unten) * v;
        }
        return p;
    }

    /** Abstand zweier Ecken, in Blöcken. */
    private static double abstand(double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double dz = b[2] - a[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Normale der Fl\u00e4che, nach au\u00dfen gedreht. */
    private static float[] normale(double[] ul, double[] ur, double[] ol) {
        double ux = ur[0] - ul[0];
        double uy = ur[1] - ul[1];
        double uz = ur[2] - ul[2];
        double vx = ol[0] - ul[0];
        double vy = ol[1] - ul[1];
        double vz = ol[2] - ul[2];
        // This is the cross product of the upward edge with the lower edge (v × u), not yet
        // normalised.
        double nx = vy * uz - vz * uy;
        double ny = vz * ux - vx * uz;
        double nz = vx * uy - vy * ux;
        double laenge = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A face that collapses to a line or point, for example where both lower corners coincide,
        // gets a straight-up normal instead of dividing by almost zero.
        if (laenge < 1.0e-9) {
            return new float[] {0.0f, 1.0f, 0.0f};
        }
        // Außen ist weg von der Helm-Achse.
        double mx = (ul[0] + ur[0]) / 2.0 - 0.5;
        double mz = (ul[2] + ur[2]) / 2.0 - 0.5;
        // If the horizontal part points toward the axis at x = z = 0.5, all three components flip.
        // A lower edge centred on the axis gives a dot product of 0 and keeps its sign.
        if (nx * mx + nz * mz < 0.0) {
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }
        return new float[] {(float) (nx / laenge), (float) (ny / laenge), (float) (nz / laenge)};
    }

    private static void ecke(VertexConsumer vc, PoseStack.Pose pose, double[] p, float u, float v,
            float[] n, int licht) {
        // White colour and no overlay mean each vertex shows the slate texture shaded only by the
        // packed light and the normal.
        vc.addVertex(pose, (float) p[0], (float) p[1], (float) p[2])
                .setColor(WEISS)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(licht)
                .setNormal(pose, n[0], n[1], n[2]);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The shell lies well outside the block entity's own block, so it must still render when
        // that block is off screen.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Keeps the tall spire drawn up to 256 blocks away.
        return 256;
    }
}
