package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.client.festschmuck.MovingHeadKopf;
import io.github.galvoto.schuetzenfest.kirmes.Bodenschein;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Das {@link Effektlicht} eines Fahrgeschäfts: Moving Heads und PARs mit ihren Kegeln, dazu die
 * Strobos, die am Ende jeder Phrase blitzen. Richtung, Farbe und Blitz kommen aus
 * {@link Effektlicht}, nach dem Bodenschein und den Schlägen im Render-Zustand.
 *
 * <p>Koordinaten in Modellpixeln, wie die Strahler der {@link Effektlicht.Anlage}.
 */
public class EffektlichtSchicht<S extends FahrgeschaeftRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {

    /** Ruhestellung der Köpfe ohne Musik: gerade nach unten (y zeigt im Modell nach unten). */
    private static final double[] RUHE = {0, 1, 0};
    /** Strobos zeigen nach vorn. */
    private static final double[] VORN = {0, 0, -1};

    /** Strobo-Gehäuse: halbe Breite und Tiefe. */
    private static final float STROBO_HALB = 2.5F;
    private static final float STROBO_TIEFE = 1.0F;
    /** Der Blitz leuchtet etwas größer als das Gehäuse. */
    private static final float BLITZ_HALB = 3.5F;
    private static final int BLITZ_FARBE = 0xFFFFFFFF;
    /** Ohne Musik bleiben Linsen und Kegel dunkel. */
    private static final int DUNKEL = 0xFF000000;

    private final Effektlicht.Anlage anlage;

    public EffektlichtSchicht(RenderLayerParent<S, M> parent, Effektlicht.Anlage anlage) {
        super(parent);
        this.anlage = anlage;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        // Wie die Lichter erst, wenn das Fahrgeschäft ganz aufgebaut ist; es leuchtet, solange die
        // Bahn fährt.
        if (state.offen < 1F) {
            return;
        }
        zeichne(poseStack, collector, light, anlage, state.schein, state.schlaege, state.faehrt);
    }

    /**
     * Zeichnet alle Strahler einer Anlage. Ohne {@code musik} (oder ohne Schein) stehen die Köpfe
     * in Ruhe und bleiben dunkel; die Gehäuse sind immer zu sehen.
     */
    public static void zeichne(PoseStack poseStack, SubmitNodeCollector collector, int light,
                               Effektlicht.Anlage anlage, Bodenschein.Schein schein, double schlaege, boolean musik) {
        boolean laeuft = musik && schein != null;
        // Im Schattendurchgang nur die Gehäuse, kein Licht.
        boolean hell = laeuft && LampenDetail.lichter();
        float helligkeit = laeuft ? Effektlicht.helligkeit(schein, schlaege) : 0F;
        for (Effektlicht.Strahler s : anlage.strahler()) {
            if (s.art() == Effektlicht.Art.STROBO) {
                if (s.gehaeuse()) {
                    MovingHeadKopf.kasten(poseStack, collector, false, light, s.x(), s.y(), s.z(), VORN,
                            STROBO_HALB, STROBO_TIEFE, -1);
                }
                if (hell && Effektlicht.blitzt(s, schein, schlaege)) {
                    MovingHeadKopf.kasten(poseStack, collector, true, light, s.x(), s.y(), s.z(), VORN,
                            BLITZ_HALB, STROBO_TIEFE + 0.5F, BLITZ_FARBE);
                }
                continue;
            }
            double[] richtung = laeuft ? Effektlicht.richtung(s, schein, schlaege) : RUHE;
            int farbe = hell ? mal(Effektlicht.farbe(s, schein, schlaege), helligkeit) : DUNKEL;
            float laenge = anlage.kegelLaenge() * s.art().laengenAnteil();
            double winkel = s.art().kegelWinkel();
            if (s.gehaeuse()) {
                poseStack.pushPose();
                poseStack.translate(s.x() / 16F, s.y() / 16F, s.z() / 16F);
                MovingHeadKopf.zeichne(poseStack, collector, light, richtung, farbe, laenge, winkel, 0F);
                poseStack.popPose();
            } else {
                // Das Gehäuse gehört zum Modell der Bahn; hier nur Linse und Kegel.
                MovingHeadKopf.kegel(poseStack, collector, s.x(), s.y(), s.z(), richtung, farbe, laenge, winkel, 0F);
            }
        }
    }

    /**
     * Die Farbe mit {@code anteil} (0 bis 1) abgedunkelt, voll deckend. Additiv gezeichnet heißt
     * das: so viel schwächer.
     */
    public static int mal(int farbe, float anteil) {
        float a = Math.max(0F, Math.min(1F, anteil));
        int r = Math.round(((farbe >> 16) & 0xFF) * a);
        int g = Math.round(((farbe >> 8) & 0xFF) * a);
        int b = Math.round((farbe & 0xFF) * a);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
