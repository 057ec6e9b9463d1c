/*
 * Builds and animates the Imbiss light bulbs as a flat model whose parts all hang directly on the
 * root. Two instances are used, one baked from the lit layer and one from the dark layer. Both
 * take part names, colours and offsets from ImbissLampen.plaetze(), which keeps the constructor
 * and the layer definition in step. Each frame, setupAnim asks ImbissLampen.leuchtet whether a
 * bulb is on at the current age and shows it in exactly one of the two instances.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.ImbissLampen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class ImbissLichterModell extends EntityModel<LosbudenLichterRenderState> {
    public static final ModelLayerLocation SCHICHT_AN =
            new ModelLayerLocation(Schuetzenfest.id("imbiss_lichter"), "an");
    public static final ModelLayerLocation SCHICHT_AUS =
            new ModelLayerLocation(Schuetzenfest.id("imbiss_lichter"), "aus");

    /**
     * True for the lit instance and false for the dark one; setupAnim compares each bulb's on
     * state against it.
     */
    private final boolean an;
    private final List<Lampe> lampen;

    /**
     * Ties a baked bulb part to the group, index, count and slot that ImbissLampen.leuchtet needs
     * to decide whether the bulb is on.
     */
    private record Lampe(ModelPart teil, ImbissLampen.Gruppe gruppe, int index, int anzahl, int platz) {
    }

    public ImbissLichterModell(final ModelPart root, final boolean an) {
        super(root);
        this.an = an;
        final List<Lampe> liste = new ArrayList<>();
        for (final ImbissLampen.Platz p : ImbissLampen.plaetze()) {
            // getChild finds the part by the same name createBodyLayer gave it, so the baked layer
            // must come from that definition and plaetze() must list the same entries both times.
            liste.add(new Lampe(root.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
        }
        // Immutable list that setupAnim walks every frame.
        this.lampen = List.copyOf(liste);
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
        for (final ImbissLampen.Platz p : ImbissLampen.plaetze()) {
            // Passes the layer's flag to RiesenradLichterModell.birne, which builds the lit or
            // dark form of the bulb at the same offset.
            wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(final LosbudenLichterRenderState state) {
        super.setupAnim(state);
        for (final Lampe l : this.lampen) {
            final boolean leuchtet = ImbissLampen.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(),
                    state.ageInTicks);
            // A bulb that is on shows only in the lit instance, and a bulb that is off shows only
            // in the dark one. For example, leuchtet true gives visible true when an is true and
            // false when an is false.
            l.teil().visible = leuchtet == this.an;
        }
    }
}
