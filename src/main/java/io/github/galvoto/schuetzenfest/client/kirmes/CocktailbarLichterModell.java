package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.CocktailbarLampen;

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
 * Die Lampen der Cocktailbar als zwei Modelle — wie {@link LikoerLichterModell}: eines zeigt die
 * leuchtenden, das andere die dunklen Birnen.
 *
 * <p>Welche Lampe wann brennt, entscheidet {@link CocktailbarLampen} aus dem Alter des Zustands;
 * die Punkte des Schriftzugs sind kleiner als die übrigen Birnen.
 */
public class CocktailbarLichterModell extends EntityModel<LosbudenLichterRenderState> {

    public static final ModelLayerLocation SCHICHT_AN =
            new ModelLayerLocation(Schuetzenfest.id("cocktailbar_lichter"), "an");
    public static final ModelLayerLocation SCHICHT_AUS =
            new ModelLayerLocation(Schuetzenfest.id("cocktailbar_lichter"), "aus");

    /**
     * Half the dot spacing, so the glow of neighbouring text dots just touches.
     */
    static final float SCHRIFT_BIRNE = CocktailbarLampen.PUNKT / 2F;

    /** Je Lampe, was CocktailbarLampen in jedem Bild braucht, einmal nachgeschlagen. */
    private record Lampe(ModelPart teil, CocktailbarLampen.Gruppe gruppe, int index, int anzahl, int platz) {
    }

    private final boolean an;
    private final List<Lampe> lampen;

    public CocktailbarLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        List<Lampe> liste = new ArrayList<>();
        // Same plaetze() as the layer, so every name exists.
        for (CocktailbarLampen.Platz p : CocktailbarLampen.plaetze()) {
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
        for (CocktailbarLampen.Platz p : CocktailbarLampen.plaetze()) {
            float kante = p.gruppe() == CocktailbarLampen.Gruppe.SCHRIFT ? SCHRIFT_BIRNE : RiesenradLichterModell.HALB;
            wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an, kante),
                    PartPose.offset(p.x(), p.y(), p.z()));
        }
        // Texture size 256 by 32, the shared light texture.
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(LosbudenLichterRenderState state) {
        super.setupAnim(state);
        for (Lampe l : lampen) {
            boolean leuchtet = CocktailbarLampen.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(),
                    state.ageInTicks);
            // Each lamp shows in exactly one of the two models.
            l.teil().visible = leuchtet == an;
        }
    }
}
