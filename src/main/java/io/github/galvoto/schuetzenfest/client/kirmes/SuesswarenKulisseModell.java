/*
 * Model for the sweets stand's scenery, with two separate layers. The body layer adds one part per
 * Quader from SuesswarenKulisse.koerper(), and the lettering layer adds the single Quader from
 * SuesswarenKulisse.leuchtschrift(); both go through AutoscooterKulisseModell.anhaengen. There is
 * no setupAnim override, so the shape is fixed by whichever layer the model is baked from.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;
import io.github.galvoto.schuetzenfest.kirmes.SuesswarenKulisse;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Die Kulisse des Süßwarenstands.
 */
public class SuesswarenKulisseModell extends EntityModel<LosbudenLichterRenderState> {
    public static final ModelLayerLocation SCHICHT =
            new ModelLayerLocation(Schuetzenfest.id("suesswaren_kulisse"), "main");
    /**
     * Same model id with a second layer name, so the lettering can be baked into its own instance
     * of this class.
     */
    public static final ModelLayerLocation SCHICHT_SCHRIFT =
            new ModelLayerLocation(Schuetzenfest.id("suesswaren_kulisse"), "schrift");

    public SuesswarenKulisseModell(ModelPart wurzel) {
        super(wurzel);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();
        // Each box is attached to the root in the order koerper() returns them.
        for (AutoscooterKulisse.Quader quader : SuesswarenKulisse.koerper()) {
            AutoscooterKulisseModell.anhaengen(wurzel, quader);
        }
        // The body layer declares a 512 by 128 texture, and the lettering layer below declares 576
        // by 64.
        return LayerDefinition.create(mesh, 512, 128);
    }

    /** Die Leuchtschrift als eigene Schicht. */
    public static LayerDefinition createSchriftLayer() {
        MeshDefinition mesh = new MeshDefinition();
        AutoscooterKulisseModell.anhaengen(mesh.getRoot(), SuesswarenKulisse.leuchtschrift());
        return LayerDefinition.create(mesh, 576, 64);
    }
}
