/*
 * Draws the Polyp ride's lamps as a separate model that moves like the main one. It rebuilds the
 * same skeleton without boxes and hangs a bulb on each place listed by PolypLampen.plaetze, which
 * the constructor then looks up again by parent and name. Each frame it poses the skeleton and
 * shows a lamp only when its lit state from PolypLichter matches this layer's an flag. Because the
 * two layers use opposite flags, every lamp shows in exactly one of them.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.PolypLampen;
import io.github.galvoto.schuetzenfest.kirmes.PolypLichter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Die Lichter des {@link PolypModell Polyp}, nach {@link PolypLampen#plaetze() festem Plan}
 * an die Teile des Skeletts gehaengt.
 *
 * <p>Es gibt eine Schicht fuer brennende und eine fuer erloschene Lampen; jede zeigt nur die
 * Lampen, die gerade in ihrem Zustand sind.
 */
public class PolypLichterModell extends EntityModel<FahrgeschaeftRenderState> {

    /** Schicht der brennenden Lampen. */
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("polyp"), "lichter_an");
    /** Schicht der erloschenen Lampen. */
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("polyp"), "lichter_aus");

    /**
     * true for the layer of lit lamps, false for the layer of dark ones.
     */
    private final boolean an;
    private final PolypModell.Skelett skelett;
    private final List<Lampe> lampen;

    /** Eine Lampe mit ihrem Platz in der Lichterfolge. */
    private record Lampe(ModelPart teil, PolypLichter.Gruppe gruppe, int index, int anzahl, int platz) {
    }

    public PolypLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        this.skelett = new PolypModell.Skelett(root);

        List<Lampe> liste = new ArrayList<>();
        for (PolypLampen.Platz p : PolypLampen.plaetze()) {
            // This works only because createBodyLayer hung each bulb under the same parent and
            // name.
            ModelPart teil = skelett.teile.get(p.eltern()).getChild(p.name());
            liste.add(new Lampe(teil, p.gruppe(), p.index(), p.anzahl(), p.platz()));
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
        // Dasselbe Skelett wie im Hauptmodell, nur ohne Wuerfel.
        Map<String, PartDefinition> teile = PolypModell.skelett(netz.getRoot(), CubeListBuilder.create(),
                arm -> CubeListBuilder.create(), arm -> CubeListBuilder.create());

        for (PolypLampen.Platz p : PolypLampen.plaetze()) {
            teile.get(p.eltern())
                    .addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                            PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // Poses the skeleton from the same state as the main model, so the bulbs stay on their
        // parts.
        skelett.bewegen(state);

        for (Lampe l : lampen) {
            boolean leuchtet = PolypLichter.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(),
                    state.ageInTicks, state.faehrt);
            // A lit lamp shows in the "on" layer and hides in the "off" layer; a dark lamp does
            // the reverse.
            l.teil().visible = leuchtet == an;
        }
    }
}
