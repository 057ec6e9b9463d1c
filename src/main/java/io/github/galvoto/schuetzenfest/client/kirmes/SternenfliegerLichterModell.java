/*
 * Builds and animates the Sternenflieger's light chain as on and off models over one part tree.
 * Each place from SternenfliegerLampen.plaetze() becomes a bulb either on the root or under an
 * empty "kranz" part, and the constructor resolves it from the same parent by name. Each frame,
 * setupAnim first moves the kranz with the height and rotation that SternenfliegerFahrt derives
 * from state.winkel, which carries its child lamps along. It then lets SternenfliegerLichter
 * decide from the age and the faehrt flag which lamps this model shows.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.SternenfliegerFahrt;
import io.github.galvoto.schuetzenfest.kirmes.SternenfliegerLampen;
import io.github.galvoto.schuetzenfest.kirmes.SternenfliegerLichter;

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
 * Lichterkette des Sternenfliegers mit den Lampenplätzen aus {@link SternenfliegerLampen}.
 * <p>
 * Ein Teil der Lampen sitzt am Kranz, der mit der Fahrt gehoben und gedreht wird; ob eine Lampe leuchtet,
 * entscheidet {@link SternenfliegerLichter}.
 */
public class SternenfliegerLichterModell extends EntityModel<FahrgeschaeftRenderState> {
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("sternenflieger"),
        "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(
        Schuetzenfest.id("sternenflieger"), "lichter_aus");

    private record Lampe(ModelPart teil, SternenfliegerLampen.Platz platz) {}

    private final boolean an;
    private final ModelPart kranz;
    private final List<Lampe> lampen;

    public SternenfliegerLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        this.kranz = root.getChild("kranz");
        List<Lampe> liste = new ArrayList<>();
        for (SternenfliegerLampen.Platz p : SternenfliegerLampen.plaetze()) {
            // The parent chosen here must match the one createBodyLayer chose, or the named child
            // is not found.
            liste.add(new Lampe((p.amKranz() ? kranz : root).getChild(p.name()), p));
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
        // Der Kranz ist ein eigener Teil, damit setupAnim ihn heben und drehen kann.
        PartDefinition kranz = wurzel.addOrReplaceChild("kranz", CubeListBuilder.create(),
            PartPose.offset(0.0F, SternenfliegerLampen.kranzY(0.0), 0.0F));
        for (SternenfliegerLampen.Platz p : SternenfliegerLampen.plaetze()) {
            (p.amKranz() ? kranz : wurzel).addOrReplaceChild(p.name(),
                RiesenradLichterModell.birne(p.farbe(), an),
                PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // Der Kranz folgt Höhe und Drehung der Fahrt.
        kranz.y = SternenfliegerLampen.kranzY(SternenfliegerFahrt.hoehe(state.winkel));
        // Lamps parented to the kranz inherit this turn and the lift above, so their own offsets
        // stay fixed relative to it.
        kranz.yRot = (float) -SternenfliegerFahrt.drehung(state.winkel);
        for (Lampe l : lampen) {
            SternenfliegerLampen.Platz p = l.platz();
            boolean leuchtet = SternenfliegerLichter.leuchtet(p.gruppe(), p.index(), p.anzahl(), p.platz(),
                state.ageInTicks, state.faehrt);
            // Each lamp is shown in exactly one of the two models: in the on-model when lit and in
            // the off-model when not.
            l.teil().visible = leuchtet == an;
        }
    }
}
