/*
 * Builds the backdrop's neon tubes as an on/off model pair over the tube list from
 * AutoscooterKulisse. The lit layer uses each tube's "an" cuboid and also adds the lettering; the
 * dark layer uses the "aus" cuboids. Each frame setupAnim decides per tube whether it shines. With
 * music, it goes by the render state's beat count and the beats per bar; without music, it goes by
 * age in ticks. Each model shows only the tubes whose state matches its own flag.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterLampen;
import io.github.galvoto.schuetzenfest.kirmes.Bodenschein;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/// Die Neonröhren der Kulisse.
///
/// Zwei Modelle: eines mit den leuchtenden, eines mit den dunklen Röhren.
/// Läuft Musik, wechseln die Röhren im Takt des Bodenscheins, sonst nach der
/// Zeit.
public class AutoscooterNeonModell extends EntityModel<AutoscooterKulisseRenderState> {

    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("autoscooter_kulisse"), "neon_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("autoscooter_kulisse"), "neon_aus");

    /**
     * Falls back to 4 beats per bar when no "autoscooter" floor glow exists.
     */
    private static final int TAKT = Bodenschein.fuer("autoscooter")
        .map(Bodenschein.Schein::schlaegeJeTakt).orElse(4);

    private final boolean an;
    private final List<Teil> roehren;

    private record Teil(ModelPart teil, AutoscooterKulisse.Roehre roehre) {}

    public AutoscooterNeonModell(final ModelPart root, final boolean an) {
        super(root);
        this.an = an;
        final List<Teil> liste = new ArrayList<>();
        for (final AutoscooterKulisse.Roehre r : AutoscooterKulisse.roehren())
            liste.add(new Teil(root.getChild(r.an().name()), r));
        roehren = List.copyOf(liste);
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
        for (final AutoscooterKulisse.Roehre r : AutoscooterKulisse.roehren())
            AutoscooterKulisseModell.anhaengen(wurzel, an ? r.an() : r.aus());
        // Die Leuchtschrift gibt es nur im leuchtenden Modell.
        if (an) AutoscooterKulisseModell.anhaengen(wurzel, AutoscooterKulisse.leuchtschrift());
        // Same texture size as the body, since both are drawn with the backdrop texture.
        return LayerDefinition.create(netz, 1024, 256);
    }

    @Override
    public void setupAnim(final AutoscooterKulisseRenderState state) {
        super.setupAnim(state);
        for (final Teil t : roehren) {
            // state.musik is true only when beats were computed, so neonImTakt never runs on the
            // zero beat count left when there is no music.
            final boolean leuchtet = state.musik
                ? AutoscooterLampen.neonImTakt(t.roehre().index(), t.roehre().farbe(), state.schlaege, TAKT)
                : AutoscooterLampen.neonLeuchtet(t.roehre().index(), t.roehre().farbe(), state.ageInTicks);
            t.teil().visible = leuchtet == an;
        }
    }
}
