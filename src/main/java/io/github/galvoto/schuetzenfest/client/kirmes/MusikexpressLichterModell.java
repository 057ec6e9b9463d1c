/*
 * Builds two layers of the ride's light bulbs on the same frame as the base model, one with lit
 * and one with unlit bulbs. At animation time each layer hides every bulb whose switching state
 * doesn't match it. Layer building and the constructor both walk MusikexpressLampen.plaetze() and
 * resolve each bulb's parent by one name scheme: null for the root, "drehteil", "arm_N", and
 * otherwise wagen index N. The two must agree, or getChild finds no part. setupAnim first moves
 * the frame by the state's angle, then sets each bulb's visibility.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.MusikexpressLampen;
import io.github.galvoto.schuetzenfest.kirmes.MusikexpressLichter;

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
 * Die Glühbirnen des Musikexpress, als eine Schicht leuchtender und eine
 * Schicht dunkler Birnen.
 */
public class MusikexpressLichterModell extends EntityModel<FahrgeschaeftRenderState> {
    /**
     * Both layers share one id and differ only by layer name.
     */
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(
            Schuetzenfest.id("musikexpress"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(
            Schuetzenfest.id("musikexpress"), "lichter_aus");

    /**
     * Chooses which switching state this instance shows, and whether its bulbs are built lit.
     */
    private final boolean an;
    private final MusikexpressModell.Geruest geruest;
    private final List<Lampe> lampen;

    private record Lampe(ModelPart teil, MusikexpressLampen.Platz platz) {
    }

    /**
     * The root must come from a layer built by createBodyLayer, since every bulb is looked up by
     * name under its resolved parent.
     */
    public MusikexpressLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        this.geruest = MusikexpressModell.Geruest.aus(root);
        List<Lampe> liste = new ArrayList<>();
        for (MusikexpressLampen.Platz p : MusikexpressLampen.plaetze()) {
            ModelPart eltern = eltern(root, geruest, p.eltern());
            liste.add(new Lampe(eltern.getChild(p.name()), p));
        }
        // The list is fixed once built; setupAnim only reads it.
        this.lampen = List.copyOf(liste);
    }

    /**
     * The index is the text after the first '_'. "arm_3" gives arme()[3]; any other name that
     * isn't null or "drehteil" is read as a wagen index.
     */
    private static ModelPart eltern(ModelPart root, MusikexpressModell.Geruest g, String name) {
        if (name == null) {
            return root;
        }
        if (name.equals("drehteil")) {
            return g.drehteil();
        }
        int i = Integer.parseInt(name.substring(name.indexOf('_') + 1));
        return name.startsWith("arm_") ? g.arme()[i] : g.wagen()[i];
    }

    public static LayerDefinition createBodyLayerAn() {
        return createBodyLayer(true);
    }

    public static LayerDefinition createBodyLayerAus() {
        return createBodyLayer(false);
    }

    private static LayerDefinition createBodyLayer(boolean an) {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();
        // Dasselbe Gerüst wie das Grundmodell.
        MusikexpressModell.Teile teile = MusikexpressModell.geruest(wurzel, false);
        for (MusikexpressLampen.Platz p : MusikexpressLampen.plaetze()) {
            // Same parent resolution as eltern, here applied to part definitions.
            PartDefinition eltern = p.eltern() == null ? wurzel
                    : p.eltern().equals("drehteil") ? teile.drehteil()
                    : p.eltern().startsWith("arm_")
                    ? teile.arme()[Integer.parseInt(p.eltern().substring(p.eltern().indexOf('_') + 1))]
                    : teile.wagen()[Integer.parseInt(p.eltern().substring(p.eltern().indexOf('_') + 1))];
            // Each bulb is built for its colour and layer state and placed at the spot's offset
            // inside its parent.
            eltern.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        // Texture size is 256 by 32.
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // The frame is posed before visibility is set, so bulbs move with their parents.
        geruest.bewege(state.winkel);
        // Jede Birne nur in der Schicht zeigen, die zu ihrem Schaltzustand passt.
        for (Lampe l : lampen) {
            MusikexpressLampen.Platz p = l.platz();
            // Whether a bulb is lit depends on its group, index, group size and spot, plus the
            // state's age in ticks and whether the ride is running.
            boolean leuchtet = MusikexpressLichter.leuchtet(p.gruppe(), p.index(), p.anzahl(),
                    p.platz(), state.ageInTicks, state.faehrt);
            // Each bulb is visible in exactly one of the two layers: the lit layer when leuchtet
            // is true, the unlit one otherwise.
            l.teil().visible = leuchtet == an;
        }
    }
}
