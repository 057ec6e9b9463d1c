package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FreefallFahrt;
import io.github.galvoto.schuetzenfest.kirmes.FreefallLampen;

import java.util.Arrays;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Falltower-Modell: Mast mit Köpfen und der auf und ab fahrende Gondelring
 * samt Dach. Beim Auf- und Abbau senken sich Mast und Köpfe, der Ring zieht
 * ein ({@link Klappen}).
 */
public class FreefallModell extends EntityModel<FahrgeschaeftRenderState> {
    /**
     * Layer key under which createBodyLayer is registered and the constructor's part is baked.
     */
    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(
            Schuetzenfest.id("freefall_tower"), "main"
    );

    static final float JE_BLOCK = 8F;        // Modelleinheiten je Block
    /**
     * The mast is stacked from boxes of at most this height, so a long mast needs no single huge
     * box.
     */
    static final float MAST_ABSCHNITT = 64F;

    /**
     * Four copies turned by π/8 each cover 0 to 3π/8, so the square outlines add up to a
     * 16-cornered silhouette.
     */
    static final int ECKEN_VIERTEL = 4;

    /** Der Gondelring; seine Höhe folgt der Fahrt ({@link #ringY}). */
    private final ModelPart ring;
    /** Die vier Köpfe plus der Turm; werden gemeinsam abgesenkt. */
    private final ModelPart[] turm;

    public FreefallModell(ModelPart part) {
        super(part);
        ring = part.getChild("ring");
        ModelPart[] kopf = Klappen.reihe(part, "kopf_");
        // One extra slot at the end takes the tower, so heads and tower are lowered by the same
        // loop.
        turm = Arrays.copyOf(kopf, kopf.length + 1);
        turm[kopf.length] = part.getChild("turm");
    }

    /**
     * Y-Lage des Rings für die Höhe in Blöcken:
     * {@code 24 − (hoehe + 1) · JE_BLOCK}.
     */
    static float ringY(double hoehe) {
        // At hoehe 0 this gives 24 − 8 = 16, and at hoehe 10 it gives 24 − 88 = −64; each further
        // block raises the ring by 8 units.
        return 24F - (float)((hoehe + 1.0) * JE_BLOCK);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Der Mast in Abschnitten bis zur Grundplatte
        CubeListBuilder turmTeile = CubeListBuilder.create();
        // The mast starts at −352, the lower face of the first head, so mast and head meet without
        // a gap.
        float y = -352F;
        // From −352 in steps of 64 this adds six boxes, the last one clipped to 53 so it ends at
        // 21, the top of the base plate.
        while (y < 21F) {
            float h = Math.min(MAST_ABSCHNITT, 21F - y);
            turmTeile.texOffs(0, 0).addBox(-6F, y, -6F, 12F, h, 12F);
            y += MAST_ABSCHNITT;
        }
        // The spike spans −400 to −384 and sits on the top head, which ends at −384.
        turmTeile.texOffs(48, 0).addBox(-0.5F, -400F, -0.5F, 1F, 16F, 1F); // Spitze
        // Grundplatte
        turmTeile.texOffs(0, 80).addBox(-28F, 21F, -28F, 56F, 3F, 56F);
        // Geländer an allen vier Seiten der Grundplatte: Pfosten und zwei Holme
        float eg = 28F;
        // Posts stand between 13 and 21 on the plate edge; the rails span −27 to −10 and 10 to 27,
        // leaving a 20-unit opening in the middle of each side.
        for (int s = 0; s < ECKEN_VIERTEL; s++) {
            for (float t : new float[]{-27F, -19F, -11F, 10F, 18F, 26F}) {
                kasten(turmTeile, 416, 0, s, t, t + 1F, eg - 1F, eg, 13F, 21F);
            }
            for (float[] simse : new float[][]{{-27F, -10F}, {10F, 27F}}) {
                kasten(turmTeile, 416, 0, s, simse[0], simse[1], eg - 1F, eg, 13F, 14F);
                kasten(turmTeile, 416, 0, s, simse[0], simse[1], eg - 1F, eg, 16.5F, 17F);
            }
        }
        // Schild mit zwei Trägern
        for (float x : new float[]{-36F, 34F}) {
            // The posts cover −36 to −34 and 34 to 36, so the 68-wide board from −34 to 34 fits
            // exactly between them.
            turmTeile.texOffs(404, 0).addBox(x, -36F, -35F, 2F, 60F, 2F);
        }
        turmTeile.texOffs(264, 0).addBox(-34F, -32F, -35F, 68F, 18F, 2F);
        turmTeile.texOffs(264, 24).addBox(-15F, -40F, -35F, 30F, 8F, 2F);
        root.addOrReplaceChild("turm", turmTeile, PartPose.ZERO);

        for (int s = 0; s < ECKEN_VIERTEL; s++) {
            // Jeder Kopf um π/8 weiter gedreht und minimal versetzt, damit sich
            // die Flächen der Kopien nicht überlagern
            float servo = 0.02F * s;
            CubeListBuilder klappe = CubeListBuilder.create();
            // The three tiers touch: −372 to −352 with radius 10, −376 to −372 with radius 11,
            // −384 to −376 with radius 5.
            rund(klappe, 96, 0, 10F, -372F + servo, -352F - servo);
            rund(klappe, 176, 0, 11F, -376F + servo, -372F - servo);
            rund(klappe, 56, 0, 5F, -384F + servo, -376F - servo);
            root.addOrReplaceChild("kopf_" + s, klappe, PartPose.rotation(0, (float) (Math.PI / 8 * s), 0));
        }

        // Der Gondelring mit Mittelteil bis unter das Dach
        CubeListBuilder ringTeile = CubeListBuilder.create()
                .texOffs(224, 80).addBox(-13F, -10F, -13F, 26F, 14F, 26F)
                .texOffs(312, 200).addBox(-9F, FreefallLampen.DACH[0][2], -9F, 18F, -10F - FreefallLampen.DACH[0][2], 18F);
        for (int s = 0; s < ECKEN_VIERTEL; s++) {
            // Eckstrebe zum Dach
            kasten(ringTeile, 416, 0, s, 12F, 14F, 12F, 14F, FreefallLampen.DACH[0][2], -10F);
            // Zwei Sitze je Seite
            for (float t : new float[]{-7F, 7F}) {
                // Each seat is 6 wide around t, so the seats span −10 to −4 and 4 to 10 and stay
                // inside the ring's half-width of 13.
                kasten(ringTeile, 336, 80, s, t - 3F, t + 3F, 13F, 19F, 0F, 1F);
                kasten(ringTeile, 336, 90, s, t - 3F, t + 3F, 13F, 14F, -9F, 0F);
                kasten(ringTeile, 368, 80, s, t - 3F, t + 3F, 14F, 17F, -11F, -9F);
                kasten(ringTeile, 368, 90, s, t - 3F, t + 3F, 19F, 20F, -5F, -4F);
                kasten(ringTeile, 400, 80, s, t - 3F, t + 3F, 17F, 21F, 5F, 6F);
            }
        }
        // Starts at ringY(0) = 16; setupAnim overwrites this each frame.
        PartDefinition ring = root.addOrReplaceChild("ring", ringTeile, PartPose.offset(0F, ringY(0.0), 0F));

        // Das gestufte Dach des Rings, wie die Köpfe viermal gedreht
        int[][] buntes = {{0, 144}, {184, 144}, {336, 144}, {0, 200}, {88, 200}};
        for (int s = 0; s < ECKEN_VIERTEL; s++) {
            float servo = 0.02F * s;
            CubeListBuilder dach = CubeListBuilder.create();
            for (int i = 0; i < FreefallLampen.DACH.length; i++)
                rund(dach, buntes[i][0], buntes[i][1], FreefallLampen.DACH[i][0], FreefallLampen.DACH[i][1] + servo, FreefallLampen.DACH[i][2] - servo);
            rund(dach, 152, 200, 18F, 2F + servo, 4F - servo);
            // The roof tiers are children of the ring, so they ride up and down with it.
            ring.addOrReplaceChild("dach_" + s, dach, PartPose.rotation(0, (float) (Math.PI / 8 * s), 0));
        }

        // Every texOffs above, up to 416 and 200, has to fit into this 512 × 256 texture.
        return LayerDefinition.create(mesh, 512, 256);
    }

    /** Quadratischer Block mit Halbbreite {@code radius} von {@code y1} bis {@code y2}, ab {@code u,v}. */
    private static void rund(CubeListBuilder b, int u, int v, float radius, float y1, float y2) {
        b.texOffs(u, v).addBox(-radius, y1, -radius, 2F * radius, y2 - y1, 2F * radius);
    }

    /**
     * Quader auf Seite {@code s}, zwischen den Punkten (a1, d1) und (a2, d2)
     * dieser Seite, von {@code y1} bis {@code y2}.
     */
    private static void kasten(CubeListBuilder b, int u, int v, int s, float a1, float a2, float d1, float d2, float y1, float y2) {
        // Both corners are mapped onto side s; min and abs give positive sizes even when the
        // side's turn swaps their order.
        double[] p = FreefallFahrt.aufSeite(s, a1, d1);
        double[] q = FreefallFahrt.aufSeite(s, a2, d2);
        float x = (float) Math.min(p[0], q[0]);
        float z = (float) Math.min(p[1], q[1]);
        b.texOffs(u, v).addBox(x, y1, z, (float) Math.abs(p[0] - q[0]), y2 - y1, (float) Math.abs(p[1] - q[1]));
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // The ring height is recomputed every frame from the ride angle.
        ring.y = ringY(FreefallFahrt.hoehe(state.winkel));
        klappen(state.offen);
    }

    /** Zuerst senken sich Turm und Köpfe, im letzten Viertel zieht der Ring ein. */
    private void klappen(float offen) {
        // The windows 0.15–0.75 and 0.75–1.0 meet at 0.75, so the ring only starts retracting once
        // the tower has finished lowering.
        Klappen.einziehen(ring, Klappen.abschnitt(offen, 0.75F, 1.0F));
        float hoch = Klappen.abschnitt(offen, 0.15F, 0.75F);
        for (ModelPart t : turm) Klappen.absenken(t, hoch);
    }
}
