/*
 * Bakes the bumper car body as one static part made of ten boxes: floor plate, hull, seat front,
 * back rest, steering column, wheel bar, two front lights, and a pole with a cap. No animation is
 * set up, so the part keeps its zero pose.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class AutoscooterModell extends EntityModel<LivingEntityRenderState> {

    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("autoscooter"), "main");

    public AutoscooterModell(final ModelPart root) {
        super(root);
    }

    /// Der Wagen als ein einziges Teil aus mehreren Quadern; die Stange hinten
    /// reicht hinauf bis zum Stern der Lampen.
    public static LayerDefinition createBodyLayer() {
        final MeshDefinition netz = new MeshDefinition();
        // All boxes hang on one part named "wagen", so there is nothing to move separately.
        netz.getRoot().addOrReplaceChild(
            "wagen",
            CubeListBuilder.create()
                // Boden
                .texOffs(0, 0).addBox(-12, 19, -16, 24, 4, 32)
                .texOffs(0, 36).addBox(-11, 13, -14, 22, 6, 28)
                .texOffs(0, 72).addBox(-10, 10, -14, 20, 3, 8)
                .texOffs(60, 72).addBox(-8, 5, 6, 16, 8, 3)
                .texOffs(100, 72).addBox(-1, 8, -6, 2, 5, 2)
                .texOffs(100, 80).addBox(-3, 7, -5, 6, 1, 2)
                .texOffs(100, 90).addBox(-9, 14, -15, 3, 3, 1)
                .texOffs(100, 90).addBox(6, 14, -15, 3, 3, 1)
                // Die Stange hinten, mit Kappe obenauf.
                .texOffs(120, 0).addBox(-0.5f, -54, 11, 1, 67, 1)
                .texOffs(100, 96).addBox(-2, -56, 9.5f, 4, 2, 4),
            PartPose.ZERO);
        // The texture is 128 by 128, which covers the highest offsets used here (v 96, u 120 plus
        // the pole's width).
        return LayerDefinition.create(netz, 128, 128);
    }
}
