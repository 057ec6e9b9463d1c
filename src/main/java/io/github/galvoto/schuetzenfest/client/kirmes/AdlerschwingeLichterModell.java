/*
 * One model class serves two layers of the swing ride's lamps, one with lit bulbs and one with
 * dark bulbs, both built from the same AdlerschwingeLampen.plaetze list. The builder and the
 * constructor attach each lamp to the frame root, the pendulum or the ring by the same rule and
 * name, so every getChild lookup finds its part. On each frame setupAnim moves the pendulum and
 * ring through AdlerschwingeModell.bewegen. It then hides every lamp whose lit state does not
 * match the layer.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AdlerschwingeLampen;
import io.github.galvoto.schuetzenfest.kirmes.AdlerschwingeLichter;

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

/**
 * Modell für ZWEI Schichten der Adlerschwingen-Lampen: brennend und dunkel. Pendel und
 * Ring werden wie in {@link AdlerschwingeModell} bewegt, damit die Lichter mitschwingen.
 */
public class AdlerschwingeLichterModell extends EntityModel<FahrgeschaeftRenderState> {
    /**
     * The two layers share the model name and differ only by layer name.
     */
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(
            Schuetzenfest.id("adlerschwinge"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(
            Schuetzenfest.id("adlerschwinge"), "lichter_aus");

    /** {@code true} zeichnet die brennende, {@code false} die dunkle Schicht. */
    private final boolean an;

    private final ModelPart pendel;
    private final ModelPart ring;
    /** Je Lampe Teil und Platz. */
    private final List<Lampe> lampen;

    /**
     * Keeps each lamp's part together with its place data, so setupAnim needs no part lookups per
     * frame.
     */
    private record Lampe(ModelPart teil, AdlerschwingeLampen.Platz platz) {}

    public AdlerschwingeLichterModell(ModelPart wurzel, boolean an) {
        super(wurzel);
        this.an = an;
        this.pendel = wurzel.getChild("pendel");
        this.ring = pendel.getChild("ring");
        List<Lampe> sammlung = new ArrayList<>();
        for (AdlerschwingeLampen.Platz platz : AdlerschwingeLampen.plaetze()) {
            // Must choose the parent exactly as erzeugen does, because getChild looks the name up
            // only under that parent.
            ModelPart eltern = switch (platz.teil()) {
                case GESTELL -> wurzel;
                case PENDEL -> pendel;
                case RING -> ring;
            };
            sammlung.add(new Lampe(eltern.getChild(platz.name()), platz));
        }
        // List.copyOf leaves the list unmodifiable after construction.
        this.lampen = List.copyOf(sammlung);
    }

    public static LayerDefinition createBodyLayerAn() {
        return erzeugen(true);
    }

    public static LayerDefinition createBodyLayerAus() {
        return erzeugen(false);
    }

    private static LayerDefinition erzeugen(boolean an) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();

        // Gelenke für Pendel und Ring.
        PartDefinition pendel = wurzel.addOrReplaceChild("pendel",
                CubeListBuilder.create(), PartPose.offset(0.0F, -136.0F, 0.0F));
        // The pendulum joint is at y = -136 from the root and the ring joint 140 further along y,
        // which puts the ring's pivot at y = 4 from the root. Lamp offsets are relative to their
        // parent joint.
        PartDefinition ring = pendel.addOrReplaceChild("ring",
                CubeListBuilder.create(), PartPose.offset(0.0F, 140.0F, 0.0F));

        for (AdlerschwingeLampen.Platz platz : AdlerschwingeLampen.plaetze()) {
            PartDefinition eltern = switch (platz.teil()) {
                case GESTELL -> wurzel;
                case PENDEL -> pendel;
                case RING -> ring;
            };
            // Lamp names must differ under one parent, since addOrReplaceChild would replace an
            // earlier lamp with the same name.
            eltern.addOrReplaceChild(platz.name(),
                    RiesenradLichterModell.birne(platz.farbe(), an),
                    PartPose.offset(platz.x(), platz.y(), platz.z()));
        }

        return LayerDefinition.create(mesh, 256, 32);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState zustand) {
        super.setupAnim(zustand);
        // Pendulum and ring are posed before visibility is set, so lamps attached to them swing
        // with the ride.
        AdlerschwingeModell.bewegen(pendel, ring, zustand.winkel);

        // Jede Schicht zeigt nur die Lampen, deren Zustand zu ihr passt.
        for (Lampe lampe : lampen) {
            AdlerschwingeLampen.Platz p = lampe.platz();
            boolean leuchtet = AdlerschwingeLichter.leuchtet(p.gruppe(), p.index(), p.anzahl(),
                    p.platz(), zustand.ageInTicks, zustand.faehrt);
            // A lit lamp appears only in the lit layer and a dark one only in the dark layer. If
            // leuchtet is true and an is false, the lamp is hidden here.
            lampe.teil().visible = (leuchtet == an);
        }
    }
}
