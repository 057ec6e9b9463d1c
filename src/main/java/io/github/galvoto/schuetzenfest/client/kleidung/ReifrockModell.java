/*
 * Builds a separate model of four stacked boxes that widen downward, plus a pair of puffed
 * sleeves, on a 64 × 96 texture. createLayer defines the mesh, erzeugen bakes it, and
 * DorfUniformSchicht creates it once and draws it over dresses.
 */
package io.github.galvoto.schuetzenfest.client.kleidung;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Reifrock aus vier gestuften Quadern, die nach unten breiter werden, dazu <em>Puffaermel</em>.
 */
public class ReifrockModell extends EntityModel<LivingEntityRenderState> {

    /**
     * Must match the size of the reifrock textures; the UV rows used here reach down to 66.
     */
    public static final int TEXTUR_BREITE = 64;
    public static final int TEXTUR_HOEHE = 96;

    /** { x-Ursprung, y-Ursprung, z-Ursprung, b, h, t, uvX, uvY } */
    static final float[][] STUFEN = {
            {-5.5f, 10.0f, -4.5f, 11.0f, 4.0f, 9.0f, 0, 0},
            {-6.5f, 14.0f, -5.5f, 13.0f, 4.0f, 11.0f, 0, 14},
            {-7.5f, 18.0f, -6.5f, 15.0f, 4.0f, 13.0f, 0, 30},
            {-8.5f, 21.9f, -7.5f, 17.0f, 2.0f, 15.0f, 0, 48}
    };

    public ReifrockModell(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();
        // Each row holds a box origin, size (width, height, depth) and texture offset. Tiers start
        // at y 10, 14 and 18 and are 4 high; each reaches one unit further out on every side (tier
        // 0 spans x -5.5 to 5.5, tier 1 -6.5 to 6.5). The last tier is 2 high.
        for (int i = 0; i < STUFEN.length; i++) {
            float[] werte = STUFEN[i];
            // Names stufe0 to stufe3 are distinct, so no tier replaces another.
            wurzel.addOrReplaceChild("stufe" + i, CubeListBuilder.create()
                            .texOffs((int) werte[6], (int) werte[7])
                            .addBox(werte[0], werte[1], werte[2], werte[3], werte[4], werte[5]),
                    PartPose.ZERO);
        }
        // Puffaermel: zwei Quader, der rechte gespiegelt
        wurzel.addOrReplaceChild("puffaermel",
                CubeListBuilder.create().texOffs(0, 66).addBox(-8.5f, -2.5f,
                                -2.5f, 5.0f, 4.0f, 5.0f)
                        .texOffs(0, 66).mirror().addBox(3.5f, -2.5f, -2.5f, 5.0f, 4.0f, 5.0f),
                PartPose.offsetAndRotation(0.0f, 3.0f, -1.0f, -0.75f, 0.0f, 0.0f));
        // Texture size is passed to the layer so that UVs are scaled against 64 × 96.
        return LayerDefinition.create(netz, TEXTUR_BREITE, TEXTUR_HOEHE);
    }

    public static ReifrockModell erzeugen() {
        // Bakes a fresh model on each call, so the caller keeps and reuses it.
        return new ReifrockModell(createLayer().bakeRoot());
    }
}
