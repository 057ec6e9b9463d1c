/*
 * Builds the layer definition for a wooden bird model: a body part whose children are a crown, two
 * wings, a sceptre and an orb. createBodyLayer assembles everything into one MeshDefinition with a
 * 128 by 128 texture. The layer location and part-name constants are public, so other code can
 * address the same layer and parts.
 */
package io.github.galvoto.schuetzenfest.client.modell;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** LayerDefinition des Holzvogels mit Krone, Fluegeln, Zepter und Reichsapfel. */
public final class HolzvogelModell {
    public static final ModelLayerLocation SCHICHT =
        new ModelLayerLocation(Schuetzenfest.id("holzvogel"), "main");

    /**
     * Part names used with addOrReplaceChild below; a repeated name would replace the earlier part
     * rather than add a second one.
     */
    public static final String RUMPF = "rumpf";
    public static final String KRONE = "krone";
    public static final String FLUEGEL_RECHTS = "fluegel_rechts";
    public static final String FLUEGEL_LINKS = "fluegel_links";
    public static final String ZEPTER = "zepter";
    public static final String REICHSAPFEL = "reichsapfel";

    private HolzvogelModell() {}

    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();

        // Every part uses a zero offset pose, so all box coordinates share the root's space. The
        // body box, for example, spans x -5 to 5, y -5 to 11 and z 8 to 13.
        PartDefinition rumpf = wurzel.addOrReplaceChild(RUMPF, CubeListBuilder.create()
            .texOffs(64, 0).addBox(-5.0F, -5.0F, 8.0F, 10.0F, 16.0F, 5.0F)
            .texOffs(24, 28).addBox(-3.5F, -11.0F, 8.0F, 7.0F, 6.0F, 4.5F)
            .texOffs(86, 39).addBox(-6.5F, -9.5F, 8.5F, 3.0F, 2.5F, 3.0F)
            .texOffs(32, 46).addBox(-6.0F, -7.0F, 9.0F, 2.0F, 0.5F, 2.0F)
            .texOffs(67, 28).addBox(-3.0F, 11.0F, 9.5F, 6.0F, 6.0F, 2.5F)
            .texOffs(98, 39).addBox(-1.0F, 17.0F, 9.5F, 2.0F, 3.0F, 2.5F)
            .texOffs(8, 39).addBox(2.0F, 11.0F, 9.5F, 2.5F, 4.0F, 2.5F)
            .texOffs(18, 39).addBox(-4.5F, 11.0F, 9.5F, 2.5F, 4.0F, 2.5F)
            .texOffs(44, 46).addBox(-3.5F, -1.0F, 7.0F, 7.0F, 1.0F, 1.0F)
            .texOffs(60, 46).addBox(-3.5F, 6.0F, 7.0F, 7.0F, 1.0F, 1.0F)
            .texOffs(0, 39).addBox(2.5F, 0.0F, 7.0F, 1.0F, 6.0F, 1.0F)
            .texOffs(4, 39).addBox(-3.5F, 0.0F, 7.0F, 1.0F, 6.0F, 1.0F),
        PartPose.offset(0F, 0F, 0F));

        // The crown and the other pieces are children of the body, so any rotation or offset later
        // applied to the body carries them along.
        rumpf.addOrReplaceChild(KRONE, CubeListBuilder.create()
            // Krone
            .texOffs(52, 39).addBox(-3.5F, -12.5F, 8.0F, 7.0F, 1.5F, 4.5F)
            .texOffs(84, 28).addBox(-4.5F, -15.5F, 7.5F, 9.0F, 3.0F, 5.5F)
            .texOffs(107, 39).addBox(3.0F, -17.5F, 8.5F, 1.5F, 2.0F, 3.5F)
            .texOffs(75, 39).addBox(-1.0F, -18.0F, 8.5F, 2.0F, 2.5F, 3.5F)
            .texOffs(117, 39).addBox(-4.5F, -17.5F, 8.5F, 1.5F, 2.0F, 3.5F)
            .texOffs(40, 46).addBox(-0.5F, -19.5F, 9.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offset(0F, 0F, 0F));

        // The two wings mirror each other on x. The left one runs from 5 to 22, since its last box
        // starts at 20 with width 2, and the right one runs from -22 to -5. Changing one side
        // needs the matching change on the other.
        rumpf.addOrReplaceChild(FLUEGEL_LINKS, CubeListBuilder.create()
            .texOffs(0, 28).addBox(5.0F, -5.0F, 9.5F, 3.0F, 8.0F, 3.0F)
            .texOffs(94, 0).addBox(8.0F, -10.0F, 10.0F, 4.0F, 17.0F, 2.0F)
            .texOffs(24, 0).addBox(12.0F, -14.0F, 10.0F, 4.0F, 23.0F, 2.0F)
            .texOffs(0, 0).addBox(16.0F, -16.0F, 10.0F, 4.0F, 26.0F, 2.0F)
            .texOffs(48, 0).addBox(20.0F, -12.0F, 10.0F, 2.0F, 20.0F, 2.0F),
        PartPose.offset(0F, 0F, 0F));

        rumpf.addOrReplaceChild(FLUEGEL_RECHTS, CubeListBuilder.create()
            .texOffs(12, 28).addBox(-8.0F, -5.0F, 9.5F, 3.0F, 8.0F, 3.0F)
            .texOffs(106, 0).addBox(-12.0F, -10.0F, 10.0F, 4.0F, 17.0F, 2.0F)
            .texOffs(36, 0).addBox(-16.0F, -14.0F, 10.0F, 4.0F, 23.0F, 2.0F)
            .texOffs(12, 0).addBox(-20.0F, -16.0F, 10.0F, 4.0F, 26.0F, 2.0F)
            .texOffs(56, 0).addBox(-22.0F, -12.0F, 10.0F, 2.0F, 20.0F, 2.0F),
        PartPose.offset(0F, 0F, 0F));

        // The sceptre sits on the negative x side at the lower body height, and the orb below
        // takes the matching positive side.
        rumpf.addOrReplaceChild(ZEPTER, CubeListBuilder.create()
            // Zepter
            .texOffs(28, 39).addBox(-7.5F, 11.5F, 9.0F, 3.0F, 3.5F, 3.0F)
            .texOffs(0, 46).addBox(-16.0F, 12.0F, 9.5F, 8.5F, 2.0F, 2.0F)
            .texOffs(113, 28).addBox(-19.0F, 10.5F, 9.0F, 3.0F, 5.0F, 3.0F),
        PartPose.offset(0F, 0F, 0F));

        rumpf.addOrReplaceChild(REICHSAPFEL, CubeListBuilder.create()
            // Reichsapfel
            .texOffs(40, 39).addBox(4.5F, 11.5F, 9.0F, 3.0F, 3.5F, 3.0F)
            .texOffs(25, 46).addBox(7.5F, 12.5F, 9.5F, 1.5F, 1.5F, 2.0F)
            .texOffs(47, 28).addBox(9.0F, 12.0F, 7.5F, 5.0F, 5.0F, 5.0F)
            .texOffs(21, 46).addBox(11.0F, 9.0F, 9.5F, 1.0F, 3.0F, 1.0F)
            .texOffs(76, 46).addBox(10.0F, 10.0F, 9.5F, 3.0F, 1.0F, 1.0F),
        PartPose.offset(0F, 0F, 0F));

        // The 128 by 128 size bounds the texOffs values above, and UV strips are laid edge to
        // edge. For example, the body box at (64, 0) is 2*(5+10)=30 pixels wide and ends at 94,
        // where the left wing's box at (94, 0) starts.
        return LayerDefinition.create(netz, 128, 128);
    }
}
