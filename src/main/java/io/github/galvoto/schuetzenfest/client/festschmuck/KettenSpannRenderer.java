package io.github.galvoto.schuetzenfest.client.festschmuck;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.client.farben.VereinsfarbenAnzeige;
import io.github.galvoto.schuetzenfest.client.kirmes.EffektlichtSchicht;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.festabend.Lichtfarben;
import io.github.galvoto.schuetzenfest.festschmuck.KettenSpannEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Zeichnet eine gespannte Kette: den durchhängenden Draht und daran Wimpel in den Vereinsfarben
 * oder, bei einer Lichterkette, bunte Birnen, die nachts leuchten.
 */
public class KettenSpannRenderer extends EntityRenderer<KettenSpannEntity, KettenSpannRenderState> {

    static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/festschmuck/kette.png");
    private static final RenderType KETTE = RenderTypes.entityCutout(TEXTUR);
    private static final RenderType LEUCHTEND = RenderTypes.eyes(TEXTUR);
    /** 240,240 — volle Helligkeit. */
    private static final int VOLL_HELL = 0x00F000F0;

    /** Farbe des Drahts. */
    private static final int DRAHT_FARBE = 0xFF3A3A3A;
    /** Halbe Dicke des Drahts, in Blöcken. */
    private static final float DRAHT = 1F / 64F;
    /** Abstand der Wimpel und Birnen entlang der Kette, in Blöcken. */
    private static final double ABSTAND = 0.5;
    /** Breite und Höhe eines Wimpels. */
    private static final double WIMPEL_BREITE = 0.3;
    private static final double WIMPEL_HOEHE = 0.35;
    /** Wie weit die Wimpelspitze im Wind ausschlägt. */
    private static final double FLATTERN = 0.07;
    /** Halbe Kante einer Birne und wie tief sie unter dem Draht hängt. */
    private static final float BIRNE = 0.045F;
    private static final double BIRNE_TIEFE = 0.06;
    /** Anteil der Farbe, den eine dunkle Birne zeigt. */
    private static final float DUNKEL = 0.35F;
    /** Von dieser Tageszeit bis zum Morgen, dem Ende des Spieltags, leuchten die Lichterketten. */
    private static final long NACHT_AB = 12_000L;

    public KettenSpannRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public KettenSpannRenderState createRenderState() {
        return new KettenSpannRenderState();
    }

    @Override
    public void extractRenderState(KettenSpannEntity entity, KettenSpannRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Anchors stay relative to the chain middle, where the pose origin sits.
        state.a = entity.ankerA();
        state.b = entity.ankerB();
        state.licht = entity.licht();
        long uhr = Math.floorMod(entity.level().getOverworldClockTime(), 24_000L);
        state.leuchtet = state.licht && uhr >= NACHT_AB;
        state.zeit = (double) entity.level().getGameTime() + partialTick;
        Vereinsfarben farben = VereinsfarbenAnzeige.bei(entity.blockPosition());
        state.hauptfarbe = 0xFF000000 | farben.hauptfarbe();
        state.zweitfarbe = 0xFF000000 | farben.zweitfarbe();
    }

    @Override
    protected AABB getBoundingBoxForCulling(KettenSpannEntity entity, float partialTick) {
        Vec3 p = entity.position();
        // The middle is the lowest point; pennants hang below it.
        return new AABB(p.add(entity.ankerA()), p.add(entity.ankerB())).minmax(new AABB(p, p))
                .inflate(0.5);
    }

    @Override
    public void submit(KettenSpannRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        Vec3 a = state.a;
        Vec3 b = state.b;
        double laenge = a.distanceTo(b);
        if (laenge < KettenSpannEntity.MIN_LAENGE / 2) {
            return;
        }
        int licht = state.lightCoords;
        // Waagrechte Richtung der Kette und quer dazu, für Wimpel und Draht.
        Vec3 waagrecht = new Vec3(b.x - a.x, 0, b.z - a.z);
        Vec3 entlang = waagrecht.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : waagrecht.normalize();
        Vec3 quer = new Vec3(-entlang.z, 0, entlang.x);
        int glieder = Math.max(2, (int) Math.ceil(laenge * 2));
        int stuecke = Math.max(1, (int) Math.floor(laenge / ABSTAND));
        collector.submitCustomGeometry(poseStack, KETTE, (pose, vc) -> {
            for (int i = 0; i < glieder; i++) {
                Vec3 p0 = KettenSpannEntity.punkt(a, b, (double) i / glieder);
                Vec3 p1 = KettenSpannEntity.punkt(a, b, (double) (i + 1) / glieder);
                // Ein Kreuz aus zwei Bändern, von allen Seiten zu sehen.
                band(vc, pose, p0, p1, new Vec3(0, DRAHT, 0), DRAHT_FARBE, licht);
                band(vc, pose, p0, p1, quer.scale(DRAHT), DRAHT_FARBE, licht);
            }
            if (state.licht) {
                return;
            }
            for (int j = 0; j < stuecke; j++) {
                Vec3 p = KettenSpannEntity.punkt(a, b, (j + 0.5) / stuecke);
                Vec3 links = p.subtract(entlang.scale(WIMPEL_BREITE / 2));
                Vec3 rechts = p.add(entlang.scale(WIMPEL_BREITE / 2));
                // Die Spitze schwingt quer zur Kette, jeder Wimpel mit eigener Phase.
                Vec3 spitze = p.add(quer.scale(Math.sin(state.zeit * 0.2 + j) * FLATTERN)).subtract(0, WIMPEL_HOEHE, 0);
                int farbe = j % 2 == 0 ? state.hauptfarbe : state.zweitfarbe;
                dreieck(vc, pose, links, rechts, spitze, quer, farbe, licht);
                dreieck(vc, pose, rechts, links, spitze, quer.reverse(), farbe, licht);
            }
        });
        if (!state.licht) {
            return;
        }
        // Birnen in den bunten Lichtfarben, der Reihe nach.
        boolean hell = state.leuchtet;
        collector.submitCustomGeometry(poseStack, hell ? LEUCHTEND : KETTE, (pose, vc) -> {
            for (int j = 0; j < stuecke; j++) {
                Vec3 p = KettenSpannEntity.punkt(a, b, (j + 0.5) / stuecke).subtract(0, BIRNE_TIEFE, 0);
                int farbe = 0xFF000000 | Lichtfarben.PALETTE[1 + j % Lichtfarben.BUNTE];
                wuerfel(vc, pose, p, hell ? farbe : EffektlichtSchicht.mal(farbe, DUNKEL), hell ? VOLL_HELL : licht);
            }
        });
    }

    /** Ein Band von p0 nach p1, um ±{@code breit} versetzt, beidseitig. */
    private static void band(VertexConsumer vc, PoseStack.Pose pose, Vec3 p0, Vec3 p1, Vec3 breit, int farbe, int licht) {
        Vec3[] ecken = {p0.subtract(breit), p1.subtract(breit), p1.add(breit), p0.add(breit)};
        for (int seite = 0; seite < 2; seite++) {
            for (int i = 0; i < 4; i++) {
                Vec3 e = ecken[seite == 0 ? i : 3 - i];
                ecke(vc, pose, e, i == 1 || i == 2 ? 1F : 0F, i >= 2 ? 1F : 0F, farbe, licht, 0, 1, 0);
            }
        }
    }

    /** Ein Dreieck als Viereck mit doppelter Spitze, Vorderseite in Richtung {@code normale}. */
    private static void dreieck(VertexConsumer vc, PoseStack.Pose pose, Vec3 links, Vec3 rechts, Vec3 spitze,
                                Vec3 normale, int farbe, int licht) {
        float nx = (float) normale.x;
        float nz = (float) normale.z;
        ecke(vc, pose, links, 0F, 0F, farbe, licht, nx, 0, nz);
        ecke(vc, pose, rechts, 1F, 0F, farbe, licht, nx, 0, nz);
        ecke(vc, pose, spitze, 0.5F, 1F, farbe, licht, nx, 0, nz);
        ecke(vc, pose, spitze, 0.5F, 1F, farbe, licht, nx, 0, nz);
    }

    /** Ein achsenparalleler Würfel um {@code m}. */
    private static void wuerfel(VertexConsumer vc, PoseStack.Pose pose, Vec3 m, int farbe, int licht) {
        for (int achse = 0; achse < 3; achse++) {
            for (int s = -1; s <= 1; s += 2) {
                for (int i = 0; i < 4; i++) {
                    // Ecken gegen den Uhrzeigersinn, von außen gesehen.
                    int j = s > 0 ? i : 3 - i;
                    double fa = j == 1 || j == 2 ? BIRNE : -BIRNE;
                    double fb = j >= 2 ? BIRNE : -BIRNE;
                    double[] d = new double[3];
                    d[achse] = s * BIRNE;
                    d[(achse + 1) % 3] = fa;
                    d[(achse + 2) % 3] = fb;
                    float[] n = new float[3];
                    n[achse] = s;
                    ecke(vc, pose, m.add(d[0], d[1], d[2]), fa > 0 ? 1F : 0F, fb > 0 ? 1F : 0F, farbe, licht, n[0], n[1], n[2]);
                }
            }
        }
    }

    private static void ecke(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float v, int farbe, int licht,
                             float nx, float ny, float nz) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(farbe).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(licht).setNormal(pose, nx, ny, nz);
    }
}
