/*
 * Builds the lamps of the bumper car: a ring at one height around the car and four star bulbs near
 * the top of the pole. plaetze() is the single source of positions, names and groups; both the
 * layer builder and the constructor call it, so each baked part has a matching entry in lampen.
 * Each frame setupAnim asks RiesenradLichter whether each bulb is lit; the "an" model shows the
 * lit bulbs and the "aus" model the dark ones.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/// Die Lichter am Autoscooter-Wagen: ein Kranz rundum, dessen Lampen wie die
/// Felge des Riesenrads laufen, und ein Stern oben an der Stange in der
/// Farbe der Nabe.
///
/// Zwei Modelle, beide mit allen Birnen: eines zeigt die leuchtenden, das
/// andere die dunklen.
public class AutoscooterLichterModell extends EntityModel<LivingEntityRenderState> {

    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("autoscooter"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("autoscooter"), "lichter_aus");

    /// Abstand der Lampen im Kranz.
    static final float SCHRITT = 3.0f;

    private record Platz(RiesenradLichter.Gruppe gruppe, int index, int anzahl, float x, float y, float z) {
        /**
         * Built from the group ordinal and the index; the constructor finds its parts by the same
         * names, so both sides stay in step even if the group order changes.
         */
        String name() {return "l_" + gruppe.ordinal() + "_" + index;}

        /**
         * The star bulbs are always yellow; ring bulbs take the rim colour for their index, with 0
         * as the last argument.
         */
        RiesenradLichter.Farbe farbe() {
            return gruppe == RiesenradLichter.Gruppe.NABE
                ? RiesenradLichter.Farbe.GELB
                : RiesenradLichter.farbe(RiesenradLichter.Gruppe.FELGE, index, 0);
        }
    }

    private record Lampe(ModelPart teil, RiesenradLichter.Gruppe gruppe, int index, int anzahl) {}

    private final boolean an;
    private final List<Lampe> lampen = new ArrayList<>();

    /// Die Plätze aller Lampen: erst der Kranz einmal um den Wagen herum,
    /// dann der Stern an der Spitze der Stange.
    static List<Platz> plaetze() {
        // Every ring bulb sits at height 12.5.
        final float oben = 7.5f + 5.0f;

        final List<float[]> kranz = new ArrayList<>();
        // The four sides give 8, 10, 8 and 10 points. For example, x runs -11, -8, …, 10 while
        // staying below 11, which makes 36 points in all.
        for (float x = -11.0f; x < 11.0f; x += SCHRITT) kranz.add(new float[] { x, -14.5f });
        for (float z = -14.0f; z < 14.0f; z += SCHRITT) kranz.add(new float[] { 11.5f, z });
        for (float x = 11.0f; x > -11.0f; x -= SCHRITT)
            kranz.add(new float[] { x, 14.5f });
        for (float z = 14.0f; z > -14.0f; z -= SCHRITT) kranz.add(new float[] { -11.5f, z });

        // Die Zahl der Kranzlampen auf ein Vielfaches von sechs abgerundet.
        final int anzahl = (kranz.size() / 6) * 6;

        final List<Platz> plaetze = new ArrayList<>();
        for (int i = 0; i < anzahl; i++) {
            // With 36 points, anzahl is also 36 and i*36/36 is just i, so each point is used once;
            // with, say, 40 points, anzahl would be 36 and the index i*40/36 would spread the
            // skipped points along the ring.
            final float[] k = kranz.get(i * kranz.size() / anzahl);
            plaetze.add(new Platz(RiesenradLichter.Gruppe.FELGE, i, anzahl, k[0], oben, k[1]));
        }

        // Der Stern oben an der Stange.
        final float[][] stern = { { -2.5f, 11.5f }, { 2.5f, 11.5f }, { 0.0f, 9.0f }, { 0.0f, 14.0f } };
        // Four bulbs in the hub group, indices 0 to 3 out of 4, all at height -55 around x 0, z
        // 11.5.
        for (int i = 0; i < stern.length; i++)
            plaetze.add(new Platz(RiesenradLichter.Gruppe.NABE, i, stern.length, stern[i][0], -55.0f, stern[i][1]));

        // Ring first, then star; the order has to match nothing, because parts are found by name.
        return plaetze;
    }

    public AutoscooterLichterModell(final ModelPart root, final boolean an) {
        super(root);
        this.an = an;
        // Each lookup needs a part of that name in the baked layer, which holds only because both
        // come from plaetze().
        for (final Platz p : plaetze()) lampen.add(new Lampe(root.getChild(p.name()), p.gruppe(), p.index(), p.anzahl()));
    }

    public static LayerDefinition createBodyLayerAn() {
        return createBodyLayer(true);
    }

    public static LayerDefinition createBodyLayerAus() {
        return createBodyLayer(false);
    }

    private static LayerDefinition createBodyLayer(final boolean an) {
        final MeshDefinition netz = new MeshDefinition();
        final PartDefinition wurzel = netz.getRoot();

        // Each bulb shape comes from RiesenradLichterModell.birne with its colour and the lit or
        // dark variant.
        for (final Platz p : plaetze())
            wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an), PartPose.offset(p.x(), p.y(), p.z()));

        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(final LivingEntityRenderState state) {
        super.setupAnim(state);
        for (final Lampe l : lampen) {
            // Both models evaluate the same call for the same state, so every bulb is visible in
            // exactly one of them.
            final boolean leuchtet = RiesenradLichter.leuchtet(l.gruppe(), l.index(), l.anzahl(), 0, state.ageInTicks, true);
            l.teil().visible = leuchtet == an;
        }
    }
}
