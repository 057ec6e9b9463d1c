/*
 * Turns the cuboid list from AutoscooterKulisse.koerper() into the baked body layer of the stage
 * backdrop. The model has no animation of its own, so every part stays where it was baked. The
 * static anhaengen helper is also used by AutoscooterNeonModell to place the tubes and the
 * lettering, so body and neon share one way of building parts and one texture size.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/// Der Körper der Autoscooter-Kulisse als Modell, gebaut aus den Quadern von
/// [AutoscooterKulisse].
public class AutoscooterKulisseModell extends EntityModel<AutoscooterKulisseRenderState> {

    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("autoscooter_kulisse"), "main");

    public AutoscooterKulisseModell(final ModelPart root) {
        super(root);
    }

    /// Einen Quader als Teil an die Wurzel hängen, mit Versatz und Drehung
    /// seines Gelenks.
    public static void anhaengen(final PartDefinition wurzel, final AutoscooterKulisse.Quader q) {
        // Parts are keyed by name, so a later cuboid with the same name replaces the earlier one.
        // The box coordinates are relative to the joint, which gets the cuboid's offset and
        // rotation.
        wurzel.addOrReplaceChild(q.name(),
            CubeListBuilder.create().texOffs(q.u(), q.v()).addBox(q.x(), q.y(), q.z(), q.w(), q.h(), q.d()),
            PartPose.offsetAndRotation(q.px(), q.py(), q.pz(), q.rx(), q.ry(), q.rz()));
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition netz = new MeshDefinition();
        final PartDefinition wurzel = netz.getRoot();
        for (final AutoscooterKulisse.Quader q : AutoscooterKulisse.koerper()) anhaengen(wurzel, q);
        // The 1024 by 256 texture size must match the backdrop texture; the neon layer uses the
        // same size because the renderer draws both with that texture.
        return LayerDefinition.create(netz, 1024, 256);
    }
}
