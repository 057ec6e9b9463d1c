package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterLampen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/// Die kleinen Lichter rundum an der Kulisse, mit ihrem eigenen Lauf aus
/// [AutoscooterLampen].
///
/// Zwei Modelle, beide mit allen Birnen: eines zeigt die leuchtenden, das
/// andere die dunklen.
public class AutoscooterKulisseLichterModell extends EntityModel<AutoscooterKulisseRenderState> {

    /**
     * Both layers share the model id "autoscooter_kulisse" and differ only in their layer name, so
     * each one is baked as a separate model.
     */
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("autoscooter_kulisse"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("autoscooter_kulisse"), "lichter_aus");

    /// Welche Birnen dieses Modell zeigt: "an" die, die gerade leuchten,
    /// "aus" die, die gerade dunkel sind - über denselben Lauf, also nie
    /// zugleich an und aus an einer Stelle.
    private final boolean an;

    /// Jede Birne mit ihrem Platz, aus dem der Lauf Gruppe, Index und Anzahl
    /// liest.
    private final List<Lampe> lampen;

    private record Lampe(ModelPart teil, AutoscooterLampen.Platz platz) {}

    public AutoscooterKulisseLichterModell(final ModelPart root, final boolean an) {
        super(root);
        this.an = an;
        final List<Lampe> liste = new ArrayList<>();
        // Parts are looked up by the same names that createBodyLayer gives them, because both walk
        // AutoscooterLampen.plaetze(). A place without a matching part fails at getChild.
        for (final AutoscooterLampen.Platz p : AutoscooterLampen.plaetze()) liste.add(new Lampe(root.getChild(p.name()), p));
        // The list is unmodifiable, so the set of bulbs is fixed once the model is built.
        lampen = List.copyOf(liste);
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

        for (final AutoscooterLampen.Platz p : AutoscooterLampen.plaetze())
            wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an), PartPose.offset(p.x(), p.y(), p.z()));

        // The bulbs use a 256x32 texture, and AutoscooterLichterModell uses the same size.
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(final AutoscooterKulisseRenderState state) {
        super.setupAnim(state);
        for (final Lampe l : lampen) {
            final AutoscooterLampen.Platz p = l.platz();
            // A bulb is shown when its lit state matches this model's flag. Each place is
            // therefore drawn by exactly one of the two models in any frame.
            l.teil().visible = AutoscooterLampen.leuchtet(p.gruppe(), p.index(), p.anzahl(), p.platz(), state.ageInTicks) == an;
        }
    }
}
