package io.github.galvoto.schuetzenfest.client.festschmuck;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.client.kirmes.EffektlichtSchicht;
import io.github.galvoto.schuetzenfest.client.kirmes.FahrgeschaeftRenderer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Zeichnet den Kopf eines Moving Heads und Lichtkegel: das Gehäuse als Kasten, der in die
 * Strahlrichtung zeigt, an seiner Stirn die leuchtende Linse und davor den Kegel, der zum Ende
 * hin ausläuft.
 *
 * <p>Alle Maße in Pixeln (1/16 Block) im Raum der aktuellen Pose; der Kegel wird additiv
 * gezeichnet, Schwarz trägt darum nichts bei.
 */
public final class MovingHeadKopf {

    /** Textur des Gehäuses. */
    static final RenderType GEHAEUSE = RenderTypes.entityCutout(Schuetzenfest.id("textures/entity/moving_head_kopf.png"));

    /** Halbe Breite des Kopfs quer zum Strahl. */
    static final float KOPF_HALB = 3.0F;
    /**
     * Halbe Länge des Kopfs entlang des Strahls. Die Linse sitzt an der Stirn, 4 Pixel vor der
     * Mitte; dort beginnt auch die Strahlprobe des {@link MovingHeadRenderer} (4,1 Pixel).
     */
    static final float KOPF_TIEFE = 4.0F;
    /** Halbmesser der Linse, mit dem der Kegel beginnt. */
    static final float LINSE = 1.5F;
    /** Ecken je Kegel und Linse. */
    static final int SEGMENTE = 12;
    /** Die Linse liegt so weit vor der Stirn, damit sie nicht mit dem Gehäuse flimmert. */
    private static final float VOR_DER_STIRN = 0.05F;

    private MovingHeadKopf() {
    }

    /**
     * Der Kopf, mittig im Ursprung der Pose, mit Linse und Strahl.
     *
     * @param licht    Licht für das Gehäuse
     * @param richtung Strahlrichtung (Einheitsvektor)
     * @param farbe    Farbe an der Linse (ARGB)
     * @param laenge   Länge des Strahls ab der Linse, in Pixeln
     * @param winkel   halber Öffnungswinkel in Grad
     * @param ende     Anteil der Farbe, der am Ende des Strahls bleibt (0 = läuft ganz aus)
     */
    public static void zeichne(PoseStack pose, SubmitNodeCollector sammler, int licht, double[] richtung,
                               int farbe, float laenge, double winkel, float ende) {
        kasten(pose, sammler, false, licht, 0, 0, 0, richtung, KOPF_HALB, KOPF_TIEFE, -1);
        float vor = KOPF_TIEFE + VOR_DER_STIRN;
        kegel(pose, sammler, richtung[0] * vor, richtung[1] * vor, richtung[2] * vor,
                richtung, farbe, laenge, winkel, ende);
    }

    /**
     * Linse und Kegel ab dem Punkt ({@code x}, {@code y}, {@code z}) in Richtung {@code richtung};
     * ohne Gehäuse. Bei Länge 0 nur die Linse.
     */
    public static void kegel(PoseStack pose, SubmitNodeCollector sammler, double x, double y, double z,
                             double[] richtung, int farbe, float laenge, double winkel, float ende) {
        if ((farbe & 0xFFFFFF) == 0) {
            return;
        }
        double[] start = {x, y, z};
        double[][] b = basis(richtung);
        int endFarbe = EffektlichtSchicht.mal(farbe, ende);
        // Radius am Ende: die Linse plus die Aufweitung über die Länge.
        double weit = LINSE + Math.max(0, laenge) * Math.tan(Math.toRadians(winkel));
        sammler.submitCustomGeometry(pose, FahrgeschaeftRenderer.ADDITIV, (eintrag, vc) -> {
            for (int i = 0; i < SEGMENTE; i++) {
                double w0 = 2 * Math.PI * i / SEGMENTE;
                double w1 = 2 * Math.PI * (i + 1) / SEGMENTE;
                double[] s0 = ring(start, b, LINSE, w0, 0);
                double[] s1 = ring(start, b, LINSE, w1, 0);
                // Die Linse als Fächer, von beiden Seiten sichtbar.
                viereck(vc, eintrag, start, start, s1, s0, farbe, farbe, farbe, farbe);
                viereck(vc, eintrag, s0, s1, start, start, farbe, farbe, farbe, farbe);
                if (laenge <= 0) {
                    continue;
                }
                double[] e0 = ring(start, b, weit, w0, laenge);
                double[] e1 = ring(start, b, weit, w1, laenge);
                // Der Mantel von beiden Seiten: von außen sieht man so Vorder- und Rückwand.
                viereck(vc, eintrag, s0, e0, e1, s1, farbe, endFarbe, endFarbe, farbe);
                viereck(vc, eintrag, s1, e1, e0, s0, farbe, endFarbe, endFarbe, farbe);
            }
        });
    }

    /**
     * Ein Kasten um ({@code x}, {@code y}, {@code z}), dessen Tiefe in {@code richtung} zeigt:
     * leuchtend (additiv, volle Helligkeit) oder als Gehäuse im gegebenen Licht.
     */
    public static void kasten(PoseStack pose, SubmitNodeCollector sammler, boolean leuchtend, int licht,
                              double x, double y, double z, double[] richtung, float halbBreite, float halbTiefe, int farbe) {
        double[] m = {x, y, z};
        double[][] b = basis(richtung);
        double[] halb = {halbBreite, halbBreite, halbTiefe};
        sammler.submitCustomGeometry(pose, leuchtend ? FahrgeschaeftRenderer.ADDITIV : GEHAEUSE, (eintrag, vc) -> {
            for (int k = 0; k < 3; k++) {
                double[] ea = b[(k + 1) % 3];
                double[] eb = b[(k + 2) % 3];
                double[] ek = b[k];
                for (int s = -1; s <= 1; s += 2) {
                    for (int i = 0; i < 4; i++) {
                        // Ecken gegen den Uhrzeigersinn, von außen gesehen; die Rückseite umgekehrt.
                        int j = s > 0 ? i : 3 - i;
                        double fa = j == 1 || j == 2 ? 1 : -1;
                        double fb = j >= 2 ? 1 : -1;
                        double[] p = new double[3];
                        for (int a = 0; a < 3; a++) {
                            p[a] = m[a] + ea[a] * fa * halb[(k + 1) % 3] + eb[a] * fb * halb[(k + 2) % 3]
                                    + ek[a] * s * halb[k];
                        }
                        VertexConsumer v = vc.addVertex(eintrag, (float) p[0] / 16F, (float) p[1] / 16F, (float) p[2] / 16F)
                                .setColor(farbe);
                        if (!leuchtend) {
                            v.setUv(fa > 0 ? 1F : 0F, fb > 0 ? 1F : 0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(licht)
                                    .setNormal(eintrag, (float) ek[0] * s, (float) ek[1] * s, (float) ek[2] * s);
                        }
                    }
                }
            }
        });
    }

    /** Zwei Querachsen zur Richtung und die Richtung selbst, rechtshändig. */
    private static double[][] basis(double[] richtung) {
        double[] n = normiert(richtung);
        // Eine Hilfsachse, die nicht fast parallel zur Richtung liegt.
        double[] hilf = Math.abs(n[1]) < 0.9 ? new double[]{0, 1, 0} : new double[]{1, 0, 0};
        double[] u = normiert(kreuz(n, hilf));
        double[] v = kreuz(n, u);
        return new double[][]{u, v, n};
    }

    private static double[] ring(double[] start, double[][] b, double radius, double w, double entlang) {
        double c = Math.cos(w) * radius;
        double s = Math.sin(w) * radius;
        return new double[]{
                start[0] + b[0][0] * c + b[1][0] * s + b[2][0] * entlang,
                start[1] + b[0][1] * c + b[1][1] * s + b[2][1] * entlang,
                start[2] + b[0][2] * c + b[1][2] * s + b[2][2] * entlang
        };
    }

    private static void viereck(VertexConsumer vc, PoseStack.Pose pose, double[] p0, double[] p1, double[] p2,
                                double[] p3, int f0, int f1, int f2, int f3) {
        punkt(vc, pose, p0, f0);
        punkt(vc, pose, p1, f1);
        punkt(vc, pose, p2, f2);
        punkt(vc, pose, p3, f3);
    }

    private static void punkt(VertexConsumer vc, PoseStack.Pose pose, double[] p, int farbe) {
        vc.addVertex(pose, (float) p[0] / 16F, (float) p[1] / 16F, (float) p[2] / 16F).setColor(farbe);
    }

    private static double[] kreuz(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double[] normiert(double[] v) {
        double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A vector of nearly zero length falls back to +y.
        return l < 1e-9 ? new double[]{0, 1, 0} : new double[]{v[0] / l, v[1] / l, v[2] / l};
    }
}
