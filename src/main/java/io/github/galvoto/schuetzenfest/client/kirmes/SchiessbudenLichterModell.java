/*
 * Builds and animates the shooting booth's light chain as two models over one part tree. Both
 * layers add one child part per entry of SchiessbudenLampen.plaetze(), named after that entry, and
 * the constructor looks each part back up by that name. Each frame, setupAnim asks
 * SchiessbudenLampen.leuchtet about every lamp and shows the part only in the model whose on/off
 * flag matches.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter;
import io.github.galvoto.schuetzenfest.kirmes.SchiessbudenLampen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Lichterkette der Schießbude, alle Lampen ortsfest ({@link SchiessbudenLampen}).
 * <p>
 * Wie beim Riesenrad zwei Modelle für denselben Baum: das an-Modell zeigt die leuchtenden Lampen, das aus-Modell
 * die dunklen. Gezeichnet wird die Kette von {@link SchiessbudenLichterRenderer}.
 */
public class SchiessbudenLichterModell extends EntityModel<LosbudenLichterRenderState> {
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("schiessbude_lichter"),
            "an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(
            Schuetzenfest.id("schiessbude_lichter"), "aus");

    private static final float KLEIN = 0.48F;

    /**
     * Keeps the baked part together with the values that leuchtet needs, so setupAnim does not
     * have to look up the place again.
     */
    private record Lampe(ModelPart teil, SchiessbudenLampen.Gruppe gruppe, int index, int anzahl, int platz) {}

    private final boolean an;
    private final List<Lampe> lampen;

    public SchiessbudenLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        List<Lampe> liste = new ArrayList<>();
        for (SchiessbudenLampen.Platz p : SchiessbudenLampen.plaetze())
            liste.add(new Lampe(root.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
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
        for (SchiessbudenLampen.Platz p : SchiessbudenLampen.plaetze()) {
            CubeListBuilder birne = p.klein()
                    ? kleineBirne(p.farbe(), an)
                    : RiesenradLichterModell.birne(p.farbe(), an);
            wurzel.addOrReplaceChild(p.name(), birne,
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        return LayerDefinition.create(netz, 256, 32);
    }

    /**
     * Die kleine Birne: ein Innenwürfel, im an-Zustand zusätzlich eine größere Hülle darum.
     */
    private static CubeListBuilder kleineBirne(RiesenradLichter.Farbe farbe, boolean an) {
        float h = 1.5F;
        float s = 3.0F;
        // Inner cube: a 3-unit box shrunk by 1.14 on each side ends up 0.72 units wide. Its
        // texture column steps 12 pixels per colour, and its row is 0 when lit and 8 when dark.
        CubeListBuilder b = CubeListBuilder.create()
                .texOffs(farbe.ordinal() * 12, an ? 0 : 8)
                .addBox(-h, -h, -h, 2 * h, 2 * h, 2 * h, new CubeDeformation(-h * 0.76F));
        if (an)
            b.texOffs(farbe.ordinal() * 24, 16)
                    .addBox(-s, -s, -s, 2 * s, 2 * s, 2 * s, new CubeDeformation(-s * 0.76F));
        return b;
    }

    @Override
    public void setupAnim(LosbudenLichterRenderState state) {
        super.setupAnim(state);
        for (Lampe l : lampen) {
            boolean leuchtet = SchiessbudenLampen.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(),
                    state.ageInTicks);
            // A lit lamp is visible only in the on-model and an unlit one only in the off-model,
            // so each lamp shows in exactly one of the two.
            l.teil().visible = leuchtet == an;
        }
    }
}
