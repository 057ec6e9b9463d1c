/*
 * Builds and animates the carousel's light bulbs on a skeleton of empty parts that repeats the
 * carousel's own part layout. A rotating drehteil carries the ring, dach, strahl, blende and krone
 * parts, and the orgel, kasse and mittel parts sit on the root. Poses come from
 * KarussellModell.pose with the KarussellMasse positions, so each bulb sits where the matching
 * structure does. Every KarussellLampen.Platz names its parent through eltern(), and both
 * createBodyLayer and the constructor build a name-to-part map with the same keys and loop counts
 * to resolve it. setupAnim turns drehteil by the ride angle and assigns each bulb to the lit or
 * dark instance.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.KarussellLampen;
import io.github.galvoto.schuetzenfest.kirmes.KarussellLichter;
import io.github.galvoto.schuetzenfest.kirmes.KarussellMasse;

import java.util.ArrayList;
import java.util.HashMap;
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

public class KarussellLichterModell extends EntityModel<FahrgeschaeftRenderState> {
    public static final ModelLayerLocation SCHICHT_AN =
            new ModelLayerLocation(Schuetzenfest.id("karussell"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS =
            new ModelLayerLocation(Schuetzenfest.id("karussell"), "lichter_aus");

    private final boolean an;
    /**
     * The rotating parent. Its yRot is the only transform changed per frame, and every ring, dach,
     * strahl, blende and krone part turns with it.
     */
    private final ModelPart drehteil;
    private final List<Lampe> lampen;

    private record Lampe(ModelPart teil, KarussellLichter.Gruppe gruppe, int index, int anzahl, int platz) {
    }

    public KarussellLichterModell(final ModelPart root, final boolean an) {
        super(root);
        this.an = an;
        this.drehteil = root.getChild("drehteil");

        // Maps every parent name a Platz may give to its baked part. If a name is missing here,
        // teile.get returns null and the bulb lookup below fails.
        final Map<String, ModelPart> teile = new HashMap<>();
        teile.put("drehteil", this.drehteil);
        teile.put("orgel", root.getChild("orgel"));
        teile.put("kasse", root.getChild("kasse"));
        // The counts of 24 and 12 must equal those in createBodyLayer, because getChild needs
        // every named part to exist in the baked layer.
        for (int j = 0; j < 24; j++) {
            teile.put(KarussellLampen.ring(j), this.drehteil.getChild(KarussellLampen.ring(j)));
        }
        for (int j = 0; j < 24; j++) {
            teile.put(KarussellLampen.dach(j), this.drehteil.getChild(KarussellLampen.dach(j)));
        }
        for (int k = 0; k < 12; k++) {
            teile.put(KarussellLampen.strahl(k), this.drehteil.getChild(KarussellLampen.strahl(k)));
            teile.put(KarussellLampen.blende(k), this.drehteil.getChild(KarussellLampen.blende(k)));
            teile.put(KarussellLampen.krone(k), this.drehteil.getChild(KarussellLampen.krone(k)));
            // The mittel parts hang on the root rather than on drehteil, so their bulbs stay still
            // while the carousel turns.
            teile.put(KarussellLampen.mittel(k), root.getChild(KarussellLampen.mittel(k)));
        }

        final List<Lampe> liste = new ArrayList<>();
        for (final KarussellLampen.Platz p : KarussellLampen.plaetze()) {
            // Resolves the parent by name first and then the bulb beneath it by the bulb's own
            // name.
            liste.add(new Lampe(teile.get(p.eltern()).getChild(p.name()), p.gruppe(), p.index(), p.anzahl(),
                    p.platz()));
        }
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
        final Map<String, PartDefinition> teile = new HashMap<>();
        // Empty cube lists: these parts draw nothing themselves and only carry a pose for the
        // bulbs attached to them.
        final PartDefinition dreh = wurzel.addOrReplaceChild("drehteil", CubeListBuilder.create(), PartPose.ZERO);
        teile.put("drehteil", dreh);
        teile.put("orgel", wurzel.addOrReplaceChild("orgel", CubeListBuilder.create(), PartPose.ZERO));
        // The kasse parent is shifted by -37 on X and Z, so the offsets of its bulbs are measured
        // from that point.
        teile.put("kasse", wurzel.addOrReplaceChild("kasse", CubeListBuilder.create(),
                PartPose.offset(-37.0f, 0.0f, -37.0f)));
        for (int j = 0; j < 24; j++) {
            teile.put(KarussellLampen.ring(j),
                    dreh.addOrReplaceChild(KarussellLampen.ring(j), CubeListBuilder.create(),
                            KarussellModell.pose(KarussellMasse.ring(j))));
        }
        for (int j = 0; j < 24; j++) {
            teile.put(KarussellLampen.dach(j),
                    dreh.addOrReplaceChild(KarussellLampen.dach(j), CubeListBuilder.create(),
                            KarussellModell.pose(KarussellMasse.dach(j))));
        }
        for (int k = 0; k < 12; k++) {
            teile.put(KarussellLampen.strahl(k),
                    dreh.addOrReplaceChild(KarussellLampen.strahl(k), CubeListBuilder.create(),
                            KarussellModell.pose(KarussellMasse.strahl(k))));
            teile.put(KarussellLampen.blende(k),
                    dreh.addOrReplaceChild(KarussellLampen.blende(k), CubeListBuilder.create(),
                            KarussellModell.pose(KarussellMasse.blende(k))));
            teile.put(KarussellLampen.krone(k),
                    dreh.addOrReplaceChild(KarussellLampen.krone(k), CubeListBuilder.create(),
                            KarussellModell.pose(KarussellMasse.krone(k))));
            teile.put(KarussellLampen.mittel(k),
                    wurzel.addOrReplaceChild(KarussellLampen.mittel(k), CubeListBuilder.create(),
                            KarussellModell.pose(KarussellMasse.mittel(k))));
        }
        // Runs after all parents exist and attaches each bulb, with its colour and offset, to the
        // part named by eltern().
        for (final KarussellLampen.Platz p : KarussellLampen.plaetze()) {
            teile.get(p.eltern()).addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        // Uses the same 256 by 32 texture size as the other light layer definitions.
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(final FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // Turns the rotating parent by the negated winkel from the render state. Bulbs on drehteil
        // follow this turn, while the kasse, orgel and mittel bulbs stay fixed.
        this.drehteil.yRot = -state.winkel;
        for (final Lampe l : this.lampen) {
            final boolean leuchtet = KarussellLichter.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(),
                    state.ageInTicks, state.faehrt);
            // leuchtet also receives state.faehrt, so the pattern can depend on whether the ride
            // is running. The comparison with an then splits each bulb between the lit and dark
            // instance.
            l.teil().visible = leuchtet == this.an;
        }
    }
}
