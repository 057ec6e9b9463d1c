/*
 * Lamp model for the sweets stand, built once with lit bulbs and once with dark ones. Both layers
 * add one bulb per SuesswarenLampen.plaetze() entry, named and placed by that entry, and the
 * constructor finds the same children again by name. Each frame setupAnim asks
 * SuesswarenLampen.leuchtet whether a lamp is on at state.ageInTicks. The lamp is shown only in
 * the model whose an matches that answer, so when both models are drawn each lamp appears in
 * exactly one of them.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.SuesswarenLampen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Die Lampen des Süßwarenstands in einer Ausführung, leuchtend oder dunkel.
 */
public class SuesswarenLichterModell extends EntityModel<LosbudenLichterRenderState> {
    public static final ModelLayerLocation SCHICHT_AN =
            new ModelLayerLocation(Schuetzenfest.id("suesswaren_lichter"), "an");
    public static final ModelLayerLocation SCHICHT_AUS =
            new ModelLayerLocation(Schuetzenfest.id("suesswaren_lichter"), "aus");

    /** Ob dieses Modell die leuchtenden Birnen zeigt. */
    private final boolean an;
    /**
     * Follows the order of plaetze(), and the list cannot be changed after construction.
     */
    private final List<Lampe> lampen;

    /**
     * Keeps the part together with the inputs leuchtet needs, so plaetze() is only read once per
     * model.
     */
    private record Lampe(ModelPart teil, SuesswarenLampen.Gruppe gruppe, int index, int anzahl,
                         int platz) {}

    public SuesswarenLichterModell(ModelPart wurzel, boolean an) {
        super(wurzel);
        this.an = an;
        List<Lampe> gefunden = new ArrayList<>();
        // plaetze() must yield the same names here as in createBodyLayer, or the getChild lookup
        // fails.
        for (SuesswarenLampen.Platz p : SuesswarenLampen.plaetze()) {
            gefunden.add(new Lampe(wurzel.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
        }
        this.lampen = List.copyOf(gefunden);
    }

    public static LayerDefinition createBodyLayerAn() {
        return createBodyLayer(true);
    }

    public static LayerDefinition createBodyLayerAus() {
        return createBodyLayer(false);
    }

    private static LayerDefinition createBodyLayer(boolean an) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();
        for (SuesswarenLampen.Platz p : SuesswarenLampen.plaetze()) {
            // The same entry places the bulb at p's x, y, z, and birne gets p's colour and whether
            // it is the lit version.
            wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(mesh, 256, 32);
    }

    @Override
    public void setupAnim(LosbudenLichterRenderState state) {
        super.setupAnim(state);
        for (Lampe lampe : this.lampen) {
            // The answer depends only on the lamp's data and ageInTicks, so the lit and dark
            // models reach the same result within a frame.
            boolean leuchtet = SuesswarenLampen.leuchtet(lampe.gruppe(), lampe.index(), lampe.anzahl(),
                    lampe.platz(), state.ageInTicks);
            // Jede Lampe ist nur in dem Modell sichtbar, das ihrem Zustand entspricht.
            lampe.teil().visible = leuchtet == this.an;
        }
    }
}
