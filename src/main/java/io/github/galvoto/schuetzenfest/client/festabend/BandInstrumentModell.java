/*
 * Geometry that is drawn over playing band members: two arms with a hand and a drumstick each,
 * plus a guitar and a strap. setupAnim gets the role from the render state through
 * BandInstrumentSchicht.rolle and the angles from BandHaltung.winkel. It hides the whole model
 * when there are no angles and shows the guitar only for GITARRE and the sticks only for
 * SCHLAGZEUG. It then poses the arms with BandHaltung.stellen. Arm names and shoulder offsets come
 * from BandHaltung, so the same angles fit these arms and the arms that armeAnlegen adds to the
 * villager.
 */
package io.github.galvoto.schuetzenfest.client.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festabend.Bandrolle;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

/**
 * Modell der Band-Instrumente: eigene Arme mit Unterarm und Schlagstock, dazu Gitarre und Gurt.
 * Sichtbar ist je nach Rolle nur, was sie spielt.
 */
public class BandInstrumentModell extends EntityModel<LivingEntityRenderState> {
    /** Geometrie-Schicht, die {@link BandInstrumentSchicht} beim Baken nutzt. */
    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("band_instrumente"), "main");

    private static final String STOCK = "stock";
    /**
     * Roll of the guitar about z in radians, about 60 degrees, so the body sits diagonally in
     * front of the torso.
     */
    private static final float GITARRE_NEIGUNG = 1.05f;

    private final ModelPart rechts, links, gitarre, gurt;

    public BandInstrumentModell(ModelPart root) {
        super(root);
        this.rechts = root.getChild(BandHaltung.ARM_RECHTS);
        this.links = root.getChild(BandHaltung.ARM_LINKS);
        this.gitarre = root.getChild("gitarre");
        this.gurt = root.getChild("gurt");
    }

    public static LayerDefinition createBodyLayer() {
        var netz = new MeshDefinition();
        var wurzel = netz.getRoot();
        for (boolean linksSeite : new boolean[]{false, true}) {
            // The upper arms have no cubes and serve only as pivots at the shoulder; the same
            // offsets as in BandHaltung.armeAnlegen ensure that stellen turns them around the same
            // point.
            var arm = wurzel.addOrReplaceChild(linksSeite ? BandHaltung.ARM_LINKS : BandHaltung.ARM_RECHTS,
                    CubeListBuilder.create(),
                    PartPose.offset(linksSeite ? BandHaltung.SCHULTER_X : -BandHaltung.SCHULTER_X, BandHaltung.SCHULTER_Y, 0f));
            // Die Hand am Ende des Unterarms.
            var unterarm = arm.addOrReplaceChild(BandHaltung.UNTERARM,
                    CubeListBuilder.create().texOffs(32, 16)
                            .addBox(-1.5f, 3f, -1.5f, 3f, 3f, 3f),
                    PartPose.offset(0f, 3f, 0f));
            // Schlagstock in der Hand, leicht nach vorn geneigt.
            unterarm.addOrReplaceChild(STOCK,
                            CubeListBuilder.create().texOffs(48, 16)
                                    .addBox(-0.25f, 0f, -0.25f, 0.5f, 8f, 0.5f),
                            PartPose.offsetAndRotation(0f, BandHaltung.ELLBOGEN_Y + 1.5f, 0f, -0.4f, 0f, 0f));
        }
        // Gitarrenkorpus, Hals und Kopf, schraeg vor dem Koerper.
        wurzel.addOrReplaceChild("gitarre", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5f, -1.5f, -1f, 7f, 5f, 2f)
                        .texOffs(0, 8).addBox(-2.5f, -4.5f, -1f, 5f, 3f, 2f)
                        .texOffs(48, 32).addBox(-2.5f, -5.5f, -1f, 1f, 1f, 2f)
                        .texOffs(48, 32).addBox(1.5f, -6f, -1f, 1f, 1.5f, 2f)
                        .texOffs(20, 0)
                        .addBox(-0.5f, -12.5f, -0.5f, 1f, 8f, 1f)
                        .texOffs(26, 0)
                        .addBox(-0.75f, -15f, -0.625f, 1.5f, 2.5f, 1.25f),
                PartPose.offsetAndRotation(-1f, 9f, -4.4f,
                        0f, 0f, GITARRE_NEIGUNG));
        // Gurt quer ueber den Oberkoerper.
        wurzel.addOrReplaceChild("gurt", CubeListBuilder.create()
                        .texOffs(32, 32).addBox(-0.75f, -13f, -0.20f, 1.5f, 13f, 0.4f),
                PartPose.offsetAndRotation(-3f, 7.5f, -3.8f, 0f, 0f, 0.83f));
        // The 64x64 texture size must match the texOffs above; for example, the head sits at 48,
        // 32.
        return LayerDefinition.create(netz, 64, 64);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        var rolle = BandInstrumentSchicht.rolle(state);
        // WILLI and a missing role both lead to null here.
        var w = rolle == null ? null : BandHaltung.winkel(rolle, state.ageInTicks);
        // With no angles the root is hidden and everything below stays untouched.
        root().visible = w != null;
        if (w == null) {
            return;
        }
        boolean gitarrist = rolle == Bandrolle.GITARRE;
        gitarre.visible = gitarrist;
        gurt.visible = gitarrist;
        boolean sticks = rolle == Bandrolle.SCHLAGZEUG;
        // Both sticks share one flag, so they only appear together.
        rechts.getChild(BandHaltung.UNTERARM).getChild(STOCK).visible = sticks;
        links.getChild(BandHaltung.UNTERARM).getChild(STOCK).visible = sticks;
        // stellen also sets the right forearm straight, because only the left forearm has its own
        // angles.
        BandHaltung.stellen(w, rechts, links);
        if (gitarrist) {
            // The sway uses the same frequency 0.75 as the right arm's strum in BandHaltung (one
            // cycle about 8.4 ticks) and stays within ±0.03 rad around the guitar's rotation.
            gitarre.zRot += Mth.sin(state.ageInTicks * 0.75f) * 0.03f;
        }
    }
}
