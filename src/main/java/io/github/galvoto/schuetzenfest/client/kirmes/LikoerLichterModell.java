/*
 * Builds the liqueur booth's lamps from LikoerLampen.plaetze(). createBodyLayer adds one bulb part
 * per place under the place's name at its offset. The constructor looks those parts up by the same
 * names and stores each with its group, index, count and place. Each frame setupAnim asks
 * LikoerLampen.leuchtet about every lamp at the state's age and shows the part only if the answer
 * equals the model's flag. So, with one "an" and one "aus" instance, each bulb is visible in
 * exactly one of them.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.LikoerLampen;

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
 * Die Lampen der Likörbude als zwei Modelle — wie {@link RiesenradLichterModell}:
 * eines zeigt die leuchtenden, das andere die dunklen Birnen.
 *
 * <p>Welche Lampe wann brennt, entscheidet {@link LikoerLampen} aus dem Alter des Zustands.
 */
public class LikoerLichterModell extends EntityModel<LosbudenLichterRenderState> {

    public static final ModelLayerLocation SCHICHT_AN =
            new ModelLayerLocation(Schuetzenfest.id("likoer_lichter"), "an");
    public static final ModelLayerLocation SCHICHT_AUS =
            new ModelLayerLocation(Schuetzenfest.id("likoer_lichter"), "aus");

    /**
     * Keeps the baked part together with the arguments leuchtet needs, so setupAnim does not read
     * the place list each frame.
     */
    private record Lampe(ModelPart teil, LikoerLampen.Gruppe gruppe, int index, int anzahl, int platz) {
    }

    /**
     * True for the instance showing lit bulbs, false for the one showing dark bulbs.
     */
    private final boolean an;
    private final List<Lampe> lampen;

    public LikoerLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        List<Lampe> liste = new ArrayList<>();
        for (LikoerLampen.Platz p : LikoerLampen.plaetze()) {
            // Relies on the baked layer having been built from the same place list, with one child
            // per place name.
            liste.add(new Lampe(root.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
        }
        this.lampen = List.copyOf(liste);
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
        for (LikoerLampen.Platz p : LikoerLampen.plaetze()) {
            // The bulb shape comes from the Ferris wheel model's helper, with the colour and the
            // on/off flag of this layer.
            wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(LosbudenLichterRenderState state) {
        super.setupAnim(state);
        for (Lampe l : lampen) {
            boolean leuchtet = LikoerLampen.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(),
                    state.ageInTicks);
            // A lamp that leuchtet is shown in the "an" model and hidden in the "aus" model; an
            // unlit lamp is the reverse.
            l.teil().visible = leuchtet == an;
        }
    }
}
