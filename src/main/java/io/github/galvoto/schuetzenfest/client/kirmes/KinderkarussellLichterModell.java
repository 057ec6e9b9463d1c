/*
 * Builds and animates one layer of a carousel light model, in which each lamp is either shown or
 * hidden. createBodyLayer lays out a rotating part with an empty child per seat, and hangs one
 * bulb under its named parent for each entry of KinderkarussellLampen.plaetze(). The constructor
 * looks those parts up again by the same names, so the mesh must come from createBodyLayer.
 * setupAnim poses the rotating part and the seats, then shows a lamp only when
 * KinderkarussellLichter.leuchtet matches this instance's flag. An instance with true and one with
 * false therefore show complementary sets of lamps.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.KinderkarussellGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.KinderkarussellLampen;
import io.github.galvoto.schuetzenfest.kirmes.KinderkarussellLichter;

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

/**
 * Zwei Schichten desselben Lichtermodells ({@link #SCHICHT_AN} und
 * {@link #SCHICHT_AUS}); jede zeigt nur die Lampen, deren Zustand zu ihr passt.
 * Ob eine Lampe leuchtet, rechnet {@link KinderkarussellLichter#leuchtet} aus.
 */
public class KinderkarussellLichterModell extends EntityModel<FahrgeschaeftRenderState> {

    /**
     * Both layers use the same model id and differ only in the layer name.
     */
    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("kinderkarussell"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("kinderkarussell"), "lichter_aus");

    /**
     * True means this instance shows the lamps that are lit, and false means it shows the unlit
     * ones.
     */
    private final boolean an;
    private final ModelPart drehteil;
    /**
     * Entry i is the part named KinderkarussellLampen.platz(i).
     */
    private final ModelPart[] plaetze = new ModelPart[KinderkarussellGeometrie.PLAETZE];
    private final List<Lampe> lampen;

    /**
     * Keeps each lamp's part together with the arguments leuchtet needs, so setupAnim does no name
     * lookups per frame.
     */
    private record Lampe(ModelPart teil, KinderkarussellLichter.Gruppe gruppe, int index, int anzahl, int platz) {}

    public KinderkarussellLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        this.drehteil = root.getChild("drehteil");
        // The only keys are "drehteil" and the seat names, so a lamp's eltern must be null or one
        // of these for getChild to find a part.
        Map<String, ModelPart> teile = new HashMap<>();
        teile.put("drehteil", drehteil);
        for (int i = 0; i < plaetze.length; i++) {
            plaetze[i] = drehteil.getChild(KinderkarussellLampen.platz(i));
            teile.put(KinderkarussellLampen.platz(i), plaetze[i]);
        }
        List<Lampe> liste = new ArrayList<>();
        for (KinderkarussellLampen.Platz p : KinderkarussellLampen.plaetze()) {
            ModelPart eltern = p.eltern() == null ? root : teile.get(p.eltern());
            liste.add(new Lampe(eltern.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
        }
        // The list keeps the order of plaetze().
        this.lampen = List.copyOf(liste);
    }

    public static LayerDefinition createBodyLayerAn() {
        return createBodyLayer(true);
    }

    public static LayerDefinition createBodyLayerAus() {
        return createBodyLayer(false);
    }

    /**
     * The flag is passed to birne with each lamp's colour, so the on and off layers can build
     * different bulb cubes.
     */
    private static LayerDefinition createBodyLayer(boolean an) {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();
        Map<String, PartDefinition> teile = new HashMap<>();

        PartDefinition dreh = wurzel.addOrReplaceChild("drehteil",
            CubeListBuilder.create(), PartPose.ZERO);
        teile.put("drehteil", dreh);
        // Seat parts have no cubes of their own. They only carry the seat pose, so lamps placed
        // under them follow the seat.
        for (int i = 0; i < KinderkarussellGeometrie.PLAETZE; i++) {
            teile.put(KinderkarussellLampen.platz(i),
                dreh.addOrReplaceChild(KinderkarussellLampen.platz(i),
                    CubeListBuilder.create(), KinderkarussellModell.platzPose(i)));
        }

        // Jede Lampe hängt unter ihrem Elternteil, ohne Elternteil direkt an der Wurzel
        for (KinderkarussellLampen.Platz p : KinderkarussellLampen.plaetze()) {
            PartDefinition eltern = p.eltern() == null ? wurzel : teile.get(p.eltern());
            eltern.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
                PartPose.offset(p.x(), p.y(), p.z()));
        }

        // The texture is 256 wide and 32 high.
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // The rotation is set first, so lamps under drehteil or a seat move with it in the same
        // frame.
        KinderkarussellModell.stellen(drehteil, plaetze, state.winkel);
        for (Lampe l : lampen) {
            boolean leuchtet = KinderkarussellLichter.leuchtet(
                l.gruppe(), l.index(), l.anzahl(), l.platz(), state.ageInTicks, state.faehrt);
            // If leuchtet returns true for a lamp, that lamp is visible in the true instance and
            // hidden in the false one.
            l.teil().visible = leuchtet == an;
        }
    }
}
