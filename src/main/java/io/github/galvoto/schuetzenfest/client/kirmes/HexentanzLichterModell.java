/*
 * Builds the witch-dance lamps as two models, lit and unlit. Each model is a copy of the ride
 * skeleton with a bulb added at every place that HexentanzLampen lists. The constructor finds each
 * bulb under its parent bone and keeps its group and place data. setupAnim poses the skeleton and
 * then shows a bulb only when its glow state from HexentanzLichter matches this model's variant.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.HexentanzLampen;
import io.github.galvoto.schuetzenfest.kirmes.HexentanzLichter;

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
 * Die Lampen des Hexentanzes als zwei Modelle: an und aus. Die Lampen hängen
 * am Skelett und bewegen sich mit; welche leuchten, bestimmt
 * {@link HexentanzLichter}.
 */
public class HexentanzLichterModell extends EntityModel<FahrgeschaeftRenderState> {
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("hexentanz"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("hexentanz"), "lichter_aus");

    /**
     * True for the lit variant, false for the unlit one; compared in setupAnim.
     */
    private final boolean an;
    private final HexentanzModell.Skelett skelett;
    private final List<Lampe> lampen;

    /** Was zu einer Birne zählt: der Teil, seine Gruppe und Platzangaben. */
    private record Lampe(ModelPart teil, HexentanzLichter.Gruppe gruppe, int index, int anzahl, int platz) {}

    public HexentanzLichterModell(ModelPart part, boolean an) {
        super(part);
        this.an = an;
        this.skelett = new HexentanzModell.Skelett(part);
        List<Lampe> liste = new ArrayList<>();
        for (HexentanzLampen.Platz p : HexentanzLampen.plaetze()) {
            // Both this loop and createBodyLayer walk plaetze(), so every parent and child name
            // looked up here was added to the mesh under the same name.
            ModelPart teil = skelett.teile.get(p.eltern()).getChild(p.name());
            liste.add(new Lampe(teil, p.gruppe(), p.index(), p.anzahl(), p.platz()));
        }
        // Stored as an unmodifiable list.
        lampen = List.copyOf(liste);
    }

    public static LayerDefinition createBodyLayerAn() {
        return createBodyLayer(true);
    }

    public static LayerDefinition createBodyLayerAus() {
        return createBodyLayer(false);
    }

    private static LayerDefinition createBodyLayer(boolean an) {
        MeshDefinition mesh = new MeshDefinition();
        // The skeleton gets empty cube lists, so the bones carry no geometry and only the bulbs
        // are drawn. The returned map gives each bone's definition by name.
        Map<String, PartDefinition> w = HexentanzModell.skelett(mesh.getRoot(), CubeListBuilder.create(), z -> CubeListBuilder.create(), z -> CubeListBuilder.create());
        for (HexentanzLampen.Platz p : HexentanzLampen.plaetze()) {
            // Bulb shape and colour come from RiesenradLichterModell, chosen by the place's colour
            // and the lit flag.
            w.get(p.eltern()).addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(mesh, 256, 32);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        skelett.bewegen(state);
        for (Lampe l : lampen) {
            boolean leuchtet = HexentanzLichter.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(), state.ageInTicks, state.faehrt);
            // A glowing bulb is visible in the lit model, and a dark bulb in the unlit one.
            l.teil().visible = leuchtet == an;
        }
    }
}
