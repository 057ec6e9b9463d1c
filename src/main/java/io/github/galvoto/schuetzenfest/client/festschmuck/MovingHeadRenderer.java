package io.github.galvoto.schuetzenfest.client.festschmuck;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galvoto.schuetzenfest.client.kirmes.EffektlichtSchicht;
import io.github.galvoto.schuetzenfest.client.kirmes.FahrgeschaeftRenderer;
import io.github.galvoto.schuetzenfest.festabend.FestabendBloecke;
import io.github.galvoto.schuetzenfest.festabend.Kopfschwenk;
import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festabend.Lichtszene;
import io.github.galvoto.schuetzenfest.festabend.MovingHeadBlock;
import io.github.galvoto.schuetzenfest.festabend.MovingHeadBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Der Kopf und sein Strahl.
 * <p>
 * Der Strahl ist ein Kegel vom Kopf bis zum ersten Block, der die Sicht verdeckt.
 * Trifft er einen Block, liegt dort ein Lichtfleck. Laeuft in der Naehe eine
 * Nebelmaschine, wird der Strahl heller.
 */
public class MovingHeadRenderer implements BlockEntityRenderer<MovingHeadBlockEntity, MovingHeadRenderer.Zustand> {
    /**
     * Strahl-Konstanten in Bloecken: with SCHRITT 0.2 and MAX_LAENGE 32 the march samples at most
     * 160 points.
     */
    private static final double MAX_LAENGE = 32.0;
    private static final double SCHRITT = 0.2;
    private static final float ENDE_AUF_BLOCK = 0.45f;
    private static final float OHNE_NEBEL = 0.6f;
    private static final float MIT_NEBEL = 1.0f;
    /**
     * Wie weit nach einer Nebelmaschine gesucht wird, in Bloecken.
     */
    private static final int NEBEL_WEITE = 10;
    /**
     * Downward reach of the fog search. Upward it only goes one block, so the box spans 21 by 10
     * by 21 blocks.
     */
    private static final int NEBEL_TIEFE = 8;
    /**
     * Der Nebel wird nicht jeden Bilddurchlauf gesucht, nur alle so viele Ticks.
     */
    private static final int NEBEL_TAKT = 40;
    /**
     * Wie viel von der Farbe die Mitte des Flecks behaelt.
     */
    private static final float FLECK_ANTEIL = 0.7f;
    /**
     * Ecken des Flecks.
     */
    private static final int FLECK_SEGMENTE = 20;
    /**
     * Halber Oeffnungswinkel des Kegels.
     */
    private static final double WINKEL = 6.5;
    /**
     * Hoehe des Kopfs, in Pixeln ueber der Unterkante des Blocks.
     */
    private static final double KOPF_Y = 7.0;

    public static class Zustand extends BlockEntityRenderState {
        boolean an;
        /**
         * Die Richtung, in die der Kopf zeigt.
         */
        double[] richtung;
        int farbe;
        /**
         * Laenge des Strahls, in Bloecken.
         */
        double laenge;
        /**
         * Ob der Strahl auf einen Block trifft.
         */
        boolean trifft;
        boolean nebel;
        /**
         * Wo der Fleck liegt, in Pixeln relativ zum Block des Kopfs.
         */
        float[] fleck;
        int achse;
        int seite;
    }

    public static void register() {
        BlockEntityRenderers.register(FestabendBloecke.MOVING_HEAD_ENTITY, kontext -> new MovingHeadRenderer());
    }

    @Override
    public Zustand createRenderState() {
        return new Zustand();
    }

    @Override
    public void extractRenderState(MovingHeadBlockEntity blockEntity, Zustand zustand, float teilTick,
                                   Vec3 kamera, ModelFeatureRenderer.CrumblingOverlay risse) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, zustand, teilTick, kamera, risse);
        BlockState state = blockEntity.getBlockState();
        Level level = blockEntity.getLevel();
        // A missing level or a foreign block counts as off. The remaining fields then keep old
        // values, so submit must check an first.
        zustand.an = level != null && state.getBlock() instanceof MovingHeadBlock
                && state.getValue(LichtBlock.AN);
        if (!zustand.an) {
            return;
        }
        Lichtszene szene = state.getValue(LichtBlock.SZENE);
        int versatz = MovingHeadBlock.versatz(blockEntity.getBlockPos());
        // The partial tick lets the head swing smoothly between game ticks.
        double ticks = (double) level.getGameTime() + teilTick;
        zustand.richtung = Kopfschwenk.richtung(szene, ticks, versatz);
        zustand.farbe = Kopfschwenk.farbe(szene, ticks, versatz);
        strahl(level, blockEntity.getBlockPos(), zustand);
        // The result is cached on the block entity, so all frames between two checks share one fog
        // value.
        if (level.getGameTime() - blockEntity.nebelGeprueft >= NEBEL_TAKT) {
            blockEntity.nebelGeprueft = level.getGameTime();
            blockEntity.nebel = nebelLaeuft(level, blockEntity.getBlockPos());
        }
        zustand.nebel = blockEntity.nebel;
    }

    /**
     * Laeuft in der Naehe eine Nebelmaschine. Gesucht wird im Quader um den Kopf,
     * nach unten weiter als nach oben.
     */
    static boolean nebelLaeuft(Level level, BlockPos kopf) {
        // Up to 4410 block lookups, which is why this runs only every NEBEL_TAKT ticks.
        for (BlockPos p : BlockPos.betweenClosed(
                kopf.offset(-NEBEL_WEITE, -NEBEL_TIEFE, -NEBEL_WEITE),
                kopf.offset(NEBEL_WEITE, 1, NEBEL_WEITE))) {
            BlockState state = level.getBlockState(p);
            if (state.is(FestabendBloecke.NEBELMASCHINE) && state.getValue(LichtBlock.AN)) {
                return true;
            }
        }
        return false;
    }

    private static void strahl(Level level, BlockPos kopf, Zustand zustand) {
        double[] d = zustand.richtung;
        // The march starts 4.1 pixels out from the head centre, which sits 0.4375 = 7/16 block up,
        // matching KOPF_Y.
        strahl(level, kopf, new double[]{
                kopf.getX() + 0.5 + d[0] * 4.1 / 16.0,
                kopf.getY() + 0.4375 + d[1] * 4.1 / 16.0,
                kopf.getZ() + 0.5 + d[2] * 4.1 / 16.0
        }, MAX_LAENGE, zustand);
    }

    /**
     * Geht die Schusslinie ab, bis ein Block die Sicht verdeckt. Dort endet der
     * Strahl und der Fleck wird gesetzt.
     *
     * @param maxLaenge wie weit die Strecke hoechstens reicht.
     */
    static void strahl(Level level, BlockPos kopf, double[] start, double maxLaenge, Zustand zustand) {
        double[] d = zustand.richtung;
        double x = start[0];
        double y = start[1];
        double z = start[2];
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // vorher always holds the last sampled block that was neither the head nor occluding.
        // treffer uses it to find the face of entry.
        BlockPos vorher = kopf;
        for (double s = SCHRITT; s <= maxLaenge; s += SCHRITT) {
            p.set(Mth.floor(x + d[0] * s), Mth.floor(y + d[1] * s), Mth.floor(z + d[2] * s));
            // Several 0.2 steps fall in the same block, so a block is tested only once per run.
            if (p.equals(kopf) || p.equals(vorher)) {
                continue; // der eigene und der schon gepruefte Block zaehlen nicht
            }
            if (level.getBlockState(p).canOcclude()) {
                treffer(zustand, kopf, vorher, p, new double[]{x, y, z}, s);
                return;
            }
            vorher = p.immutable();
        }
        // No hit means the beam runs the full length and no spot is drawn.
        zustand.fleck = null;
        zustand.laenge = maxLaenge;
        zustand.trifft = false;
    }

    /**
     * Der Fleck liegt auf der Ebene der Flaeche, durch die der Strahl in den Block
     * eintritt.
     */
    private static void treffer(Zustand zustand, BlockPos kopf, BlockPos vorher, BlockPos ziel,
                                double[] start, double grob) {
        double[] d = zustand.richtung;
        // Only axes where the block changed between the last free sample and the hit can be the
        // entry axis.
        int[] dv = {ziel.getX() - vorher.getX(), ziel.getY() - vorher.getY(), ziel.getZ() - vorher.getZ()};
        int[] zv = {ziel.getX(), ziel.getY(), ziel.getZ()};
        // Die Achse, ueber die der Strahl den Block traf. Bei einer Ecke zaehlt die
        // Achse mit dem groessten Richtungsanteil.
        int achse = -1;
        for (int a = 0; a < 3; a++) {
            if (dv[a] != 0 && (achse < 0 || Math.abs(d[a]) > Math.abs(d[achse]))) {
                achse = a;
            }
        }
        double t = grob;
        // If no axis changed, or the beam runs almost parallel to the face, the coarse step
        // distance is kept and Y is assumed.
        if (achse >= 0 && Math.abs(d[achse]) > 1.0e-6) {
            // Moving positive, the beam enters at the block's low face, otherwise at the high one.
            // With ziel x = 10, that is plane 10 or plane 11.
            double ebene = zv[achse] + (d[achse] > 0 ? 0 : 1);
            // Clamped so the beam never points backwards when the start already lies past the
            // plane.
            t = Math.max(0, (ebene - start[achse]) / d[achse]);
        } else {
            achse = 1;
        }

        zustand.laenge = t;
        zustand.trifft = true;
        zustand.achse = achse;
        // seite points back toward the head, against the beam's component on the hit axis.
        zustand.seite = d[achse] > 0 ? -1 : 1;

        // Der Fleck sitzt knapp vor der Flaeche, sonst flimmert er mit dem Block.
        int[] k = {kopf.getX(), kopf.getY(), kopf.getZ()};
        float[] f = new float[3];
        for (int a = 0; a < 3; a++) {
            // The offset is 0.015 block, which is 0.24 pixel toward the head.
            double w = start[a] + d[a] * t - k[a] + (a == achse ? zustand.seite * 0.015 : 0);
            f[a] = (float) (w * 16);
        }
        zustand.fleck = f;
    }

    /**
     * Ein runder Fleck in der Ebene der getroffenen Flaeche, aus Vierecken von der
     * Mitte zum Rand.
     */
    static void fleck(VertexConsumer vc, PoseStack.Pose pose, double[] d, double laenge, int achse, float[] m, int farbe) {
        fleck(vc, pose, d, laenge, achse, m, farbe, WINKEL);
    }

    /**
     * Wie oben, mit eigenem halben Oeffnungswinkel.
     */
    static void fleck(VertexConsumer vc, PoseStack.Pose pose, double[] d, double laenge, int achse, float[] m,
                      int farbe, double winkel) {
        // Der Strahl trifft schraeg. Die Weite muss mit dem flacheren Winkel zur
        // Flaeche wachsen.
        double schraeg = Math.max(0.35, Math.abs(d[achse]));
        // At 10 blocks with a head-on hit, 160 * tan(6.5 degrees) * 1.4 + 3 is about 28.5 pixels.
        // The floor of 0.35 limits oblique widening to about 2.9 times, and the radius never
        // exceeds 48 pixels, which is 3 blocks.
        float radius = (float) Math.min(48, laenge * 16 * Math.tan(Math.toRadians(winkel)) * 1.4 / schraeg + 3);
        // Die Ebene senkrecht zur Trefferachse, in der der Ring liegt.
        int u = (achse + 1) % 3;
        int v = (achse + 2) % 3;
        int mitte = EffektlichtSchicht.mal(farbe, FLECK_ANTEIL);
        for (int i = 0; i < FLECK_SEGMENTE; i++) {
            float[] a = rand(m, u, v, radius, 2 * Math.PI * i / FLECK_SEGMENTE);
            float[] b = rand(m, u, v, radius, 2 * Math.PI * (i + 1) / FLECK_SEGMENTE);
            // Zum Rand hin schwarz, der Fleck laeuft dort aus.
            punkt(vc, pose, m, mitte);
            punkt(vc, pose, m, mitte);
            punkt(vc, pose, a, 0xFF000000);
            punkt(vc, pose, b, 0xFF000000);
            punkt(vc, pose, b, 0xFF000000);
            punkt(vc, pose, a, 0xFF000000);
            punkt(vc, pose, m, mitte);
            punkt(vc, pose, m, mitte);
        }
    }

    private static float[] rand(float[] m, int u, int v, float r, double w) {
        // Cloned because m is the shared centre for every segment.
        float[] p = m.clone();
        p[u] += (float) (Math.cos(w) * r);
        p[v] += (float) (Math.sin(w) * r);
        return p;
    }

    private static void punkt(VertexConsumer vc, PoseStack.Pose pose, float[] p, int farbe) {
        // Coordinates are kept in pixels and converted to blocks only here.
        vc.addVertex(pose, p[0] / 16f, p[1] / 16f, p[2] / 16f).setColor(farbe);
    }

    @Override
    public void submit(Zustand zustand, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState kamera) {
        if (!zustand.an || zustand.richtung == null) {
            return;
        }
        double[] d = zustand.richtung;
        // Without fog the beam is dimmed to 0.6 of its colour.
        int farbe = EffektlichtSchicht.mal(zustand.farbe, zustand.nebel ? MIT_NEBEL : OHNE_NEBEL);
        // From blocks to pixels, the unit MovingHeadKopf gets here.
        float laenge = (float) (zustand.laenge * 16);
        // Trifft der Strahl einen Block, laeuft er dort aus.
        float ende = zustand.trifft ? ENDE_AUF_BLOCK : 0;

        // Auf die Hoehe des Kopfs.
        poseStack.pushPose();
        poseStack.translate(0.5, KOPF_Y / 16.0, 0.5);
        MovingHeadKopf.zeichne(poseStack, collector, zustand.lightCoords, d,
                farbe, Math.max(0, laenge), WINKEL, ende);
        poseStack.popPose();

        if (zustand.trifft && zustand.fleck != null) {
            float[] fleck = zustand.fleck;
            double bloecke = zustand.laenge;
            int achse = zustand.achse;
            collector.submitCustomGeometry(poseStack, FahrgeschaeftRenderer.ADDITIV,
                    (pose, vc) -> fleck(vc, pose, d, bloecke, achse, fleck, farbe));
        }
    }

    /**
     * The beam reaches up to 32 blocks away, so it must still render when the head block itself is
     * out of view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
