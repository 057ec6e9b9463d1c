/*
 * Builds and animates the Kettenkarussell light bulbs on the same moving part chain as the main
 * Kettenkarussell model: hub, then neigung, then krone. The chain comes from
 * KettenkarussellModell.bewegteTeile, built here with empty cubes. Each
 * KettenkarussellLampen.Platz hangs its bulb on the root, the hub or the krone according to its
 * teil(). setupAnim first applies KettenkarussellModell.bewegen to the three parts so the bulbs
 * follow the ride's motion, then shows each bulb in the lit or dark instance according to
 * KettenkarussellLichter.leuchtet.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.KettenkarussellLampen;
import io.github.galvoto.schuetzenfest.kirmes.KettenkarussellLichter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class KettenkarussellLichterModell extends EntityModel<FahrgeschaeftRenderState> {
    public static final ModelLayerLocation SCHICHT_AN =
            new ModelLayerLocation(Schuetzenfest.id("kettenkarussell"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS =
            new ModelLayerLocation(Schuetzenfest.id("kettenkarussell"), "lichter_aus");

    private final boolean an;
    /**
     * hub, neigung and krone are looked up by the names bewegteTeile gives them and are passed to
     * bewegen each frame. No bulbs hang on neigung, but it lies between hub and krone, so krone
     * bulbs take on its tilt.
     */
    private final ModelPart hub;
    private final ModelPart neigung;
    private final ModelPart krone;
    private final List<Lampe> lampen;

    private record Lampe(ModelPart teil, KettenkarussellLichter.Gruppe gruppe, int index, int anzahl, int platz) {
    }

    public KettenkarussellLichterModell(final ModelPart root, final boolean an) {
        super(root);
        this.an = an;
        this.hub = root.getChild("hub");
        this.neigung = this.hub.getChild("neigung");
        this.krone = this.neigung.getChild("krone");
        final List<Lampe> liste = new ArrayList<>();
        for (final KettenkarussellLampen.Platz p : KettenkarussellLampen.plaetze()) {
            // The switch covers every teil value with no default, so a new value needs a case here
            // and another in createBodyLayer.
            final ModelPart eltern = switch (p.teil()) {
                case GESTELL -> root;
                case HUB -> this.hub;
                case KRONE -> this.krone;
            };
            liste.add(new Lampe(eltern.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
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
        // The empty cube list means the chain only positions bulbs. teile[0] serves as the hub
        // parent and teile[1] as the krone parent below, matching the parts the constructor
        // fetches by name.
        final PartDefinition[] teile = KettenkarussellModell.bewegteTeile(wurzel, CubeListBuilder.create());
        for (final KettenkarussellLampen.Platz p : KettenkarussellLampen.plaetze()) {
            final PartDefinition eltern = switch (p.teil()) {
                case GESTELL -> wurzel;
                case HUB -> teile[0];
                case KRONE -> teile[1];
            };
            eltern.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(final FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // Moves the parent chain with the same function as the main model, so bulbs on hub and
        // krone stay attached to the moving structure while GESTELL bulbs on the root stay put.
        KettenkarussellModell.bewegen(this.hub, this.neigung, this.krone, state);
        for (final Lampe l : this.lampen) {
            final boolean leuchtet = KettenkarussellLichter.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(),
                    state.ageInTicks, state.faehrt);
            // Same split as in the other light models: a bulb that is on is visible only in the
            // lit instance, and one that is off only in the dark instance.
            l.teil().visible = leuchtet == this.an;
        }
    }
}
