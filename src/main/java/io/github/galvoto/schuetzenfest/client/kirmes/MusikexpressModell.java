/*
 * Builds and animates the Musikexpress ride model: a turning frame whose twenty arms each carry a
 * car, a track of 48 flat pieces on supports, a centre column with crown, a façade with lamps, a
 * roof and a top piece. createBodyLayer lays out the mesh once, and the constructor then looks the
 * parts up again by the same child names. On each frame, setupAnim first poses the turning frame
 * from the ride angle, then spins the hanging balls, then folds parts away according to the build
 * progress. The folding steps add onto poses set in the same frame, so their order matters.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.MusikexpressGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.MusikexpressLampen;

import java.util.Arrays;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** 3D-Modell des Musikexpress: drehendes Geruest mit Wagen, Bahn, Fassade, Dach und Aufsatz. */
public class MusikexpressModell extends EntityModel<FahrgeschaeftRenderState> {

    /**
     * Layer key used both to register createBodyLayer and to bake the part tree passed to the
     * constructor.
     */
    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("musikexpress"), "main");

    /**
     * Number of arms and cars; the grid of the frame and both lookup loops depend on it.
     */
    private static final int WAGEN = 20;

    /** Die beweglichen Teile des Drehgeruests. */
    record Geruest(ModelPart drehteil, ModelPart[] arme, ModelPart[] wagen) {
        /**
         * Walks the tree drehteil > halter_i > arm_i > wagen_i that geruest builds. The holders
         * are not kept, because only their fixed rotation matters.
         */
        static Geruest aus(ModelPart root) {
            ModelPart dreh = root.getChild("drehteil");
            ModelPart[] arme = new ModelPart[WAGEN];
            ModelPart[] wagen = new ModelPart[WAGEN];
            for (int i = 0; i < WAGEN; i++) {
                arme[i] = dreh.getChild("halter_" + i).getChild("arm_" + i);
                wagen[i] = arme[i].getChild("wagen_" + i);
            }
            return new Geruest(dreh, arme, wagen);
        }

        /** Stellt das Geruest auf die jetzige Umdrehung und wippt die Wagen. */
        void bewege(float winkel) {
            // The whole frame turns about the vertical axis; the sign is negated so model space
            // runs with the ride angle.
            drehteil.yRot = -winkel;
            for (int i = 0; i < WAGEN; i++) {
                // Each car gets its own angle, derived from its slot i and the frame angle. From
                // that angle come the arm's lift about x and the car's tilt about z.
                double a = MusikexpressGeometrie.wagenWinkel(i, winkel);
                arme[i].xRot = -(float) MusikexpressGeometrie.armWinkel(a);
                wagen[i].zRot = -(float) MusikexpressGeometrie.neigung(a);
            }
        }
    }

    /** Die Teildefinitionen des Drehgeruests, mit oder ohne Wuerfel angelegt. */
    record Teile(PartDefinition drehteil, PartDefinition[] arme, PartDefinition[] wagen) {}

    /**
     * With mitWuerfeln false, the same names and poses are built without any boxes, so Geruest.aus
     * finds the same parts either way.
     */
    static Teile geruest(PartDefinition wurzel, boolean mitWuerfeln) {
        float kh = 12;
        // Hub plate 24 wide, spanning y 3.6 to 7.6. The holders below sit at y 5.6, the middle of
        // this plate.
        PartDefinition dreh = wurzel.addOrReplaceChild("drehteil",
                mitWuerfeln
                        ? CubeListBuilder.create().texOffs(128, 0)
                                .addBox(-kh, 3.6000004f, -kh, 2 * kh, 4, 2 * kh)
                        : CubeListBuilder.create(),
                PartPose.ZERO);

        PartDefinition[] arme = new PartDefinition[WAGEN];
        PartDefinition[] wagen = new PartDefinition[WAGEN];
        float armBis = 50;
        float l = 7;
        float b = 6;
        for (int i = 0; i < WAGEN; i++) {
            // Jeder Arm sitzt in einem Halter, der ihn auf seinen Platz im Kreis dreht.
            float winkel = (float) FahrgeschaeftGeometrie.grundwinkel(i, WAGEN);
            PartDefinition halter = dreh.addOrReplaceChild("halter_" + i, CubeListBuilder.create(),
                    PartPose.offsetAndRotation(0, 5.6000004f, 0, 0, -winkel, 0));
            // Der Arm reicht von der Mitte nach aussen.
            arme[i] = halter.addOrReplaceChild("arm_" + i,
                    mitWuerfeln
                            ? CubeListBuilder.create().texOffs(256, 0)
                                    .addBox(-1, -1, -armBis, 2, 2, armBis - 12)
                            : CubeListBuilder.create(),
                    PartPose.ZERO);
            // Vier Farben reihum, je Farbe ein eigenes Band der Textur.
            int band = 128 + 32 * (i % 4);
            // The car hangs at z -56, past the arm's outer end and on the same radius r = 56 as
            // the track. Its floor, back, front and seat share one texture row. Car 5, for
            // example, uses band 128 + 32 * 1 = 160, so the four colours repeat five times.
            wagen[i] = arme[i].addOrReplaceChild("wagen_" + i,
                    mitWuerfeln
                            ? CubeListBuilder.create().texOffs(0, band)
                                    .addBox(-l, -2, -b, 2 * l, 2, 2 * b)
                                    .texOffs(64, band)
                                    .addBox(l - 2, -7, -b, 2, 5, 2 * b)
                                    .texOffs(96, band)
                                    .addBox(-l, -10, -b, 2, 8, 2 * b)
                                    .texOffs(128, band)
                                    .addBox(-l + 2, -4, -b, 4, 2, 2 * b)
                            : CubeListBuilder.create(),
                    PartPose.offset(0, 0, -56));
        }
        return new Teile(dreh, arme, wagen);
    }

    private final Geruest geruest;
    private final ModelPart[] kugeln;
    private final ModelPart[] sterne;
    private final ModelPart dach;
    private final ModelPart aufsatz;
    private final ModelPart fassade;
    /** Bahnstuecke, Mitte und Kasse, die zusammen absinken. */
    private final ModelPart[] unten;

    /**
     * Child names must match createBodyLayer exactly. The ball count comes from the same
     * MusikexpressLampen.KUGELN array that createBodyLayer loops over.
     */
    public MusikexpressModell(ModelPart root) {
        super(root);
        this.geruest = Geruest.aus(root);
        this.kugeln = new ModelPart[MusikexpressLampen.KUGELN.length];
        for (int i = 0; i < kugeln.length; i++) {
            kugeln[i] = root.getChild("kugel_" + i);
        }
        this.sterne = Klappen.reihe(root, "stern_");
        this.dach = root.getChild("dach");
        this.aufsatz = root.getChild("aufsatz");
        this.fassade = root.getChild("fassade");
        ModelPart[] bahn = Klappen.reihe(root, "bahn_");
        // copyOf leaves two empty slots at the end. They are filled with mitte and kasse, so these
        // two sink together with the track.
        this.unten = Arrays.copyOf(bahn, bahn.length + 2);
        unten[bahn.length] = root.getChild("mitte");
        unten[bahn.length + 1] = root.getChild("kasse");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();

        // Mittelsaeule mit Krone.
        float sh = 10;
        CubeListBuilder mitte = CubeListBuilder.create()
                .texOffs(0, 64).addBox(-sh, -16, -sh, 2 * sh, 36, 2 * sh);
        for (int k = 0; k < MusikexpressLampen.KRONE_STUFEN.length; k++) {
            float h = MusikexpressLampen.KRONE_STUFEN[k];
            // Each crown step is 4 high and sits directly on the one below. Step 0 spans y -20 to
            // -16, on top of the column at -16; step 1 spans -24 to -20, and so on. Only step 0
            // has its own texture spot.
            float oben = -16 - (k + 1) * 4;
            mitte.texOffs(k == 0 ? 128 : 0, k == 0 ? 64 : 700)
                    .addBox(-h, oben, -h, 2 * h, 4, 2 * h);
        }
        mitte.texOffs(256, 64).addBox(-5, MusikexpressLampen.KRONE_OBEN - 6, -5, 10, 6, 10)
                .texOffs(300, 64).addBox(-0.5f, MusikexpressLampen.KRONE_OBEN - 14, -0.5f, 1, 8, 1);
        wurzel.addOrReplaceChild("mitte", mitte, PartPose.ZERO);

        // Eine Box pro Bahnstueck. So entsteht die Kurve aus ebenen Stuecken.
        float bh = 10;
        float r = 56;
        for (int k = 0; k < 48; k++) {
            // The angle of the piece's centre: for k = 0 it is half a step, π/48. The pieces are 9
            // wide, a little more than the arc length of about 7.3 per piece at radius 56, so
            // neighbours overlap and close the curve.
            double c = (k + 0.5) * Math.PI * 2 / 48;
            float y = MusikexpressLampen.bahnY(c);
            PartDefinition halter = wurzel.addOrReplaceChild("bahn_" + k, CubeListBuilder.create(),
                    PartPose.rotation(0, -(float) c, 0));
            // Jedes Stueck liegt so schraeg wie ein Wagen an dieser Stelle.
            halter.addOrReplaceChild("stueck",
                    CubeListBuilder.create().texOffs(0, 0)
                            .addBox(-4.5f, 0, -bh, 9, 2, 2 * bh)
                            .texOffs(320, 64)
                            .addBox(-4.5f, 2, -bh - 1, 9, 5, 1),
                    PartPose.offsetAndRotation(0, y, -r,
                            -(float) MusikexpressGeometrie.armWinkel(c), 0, -(float) MusikexpressGeometrie.neigung(c)));
            // Jedes dritte Stueck steht auf zwei Stuetzen bis hinunter zum Podest.
            if (k % 3 == 0) {
                // The support reaches the floor at y 20: it starts at 20 - stuetze and is stuetze
                // long. For a piece at y = 4 that gives ceil(14) = 14, so it spans y 6 to 20.
                // Rounding up means a support never stops short of the piece. Only 16 of the 48
                // pieces get supports.
                float stuetze = (float) Math.ceil(20 - y - 2);
                halter.addOrReplaceChild("stuetze",
                        CubeListBuilder.create().texOffs(0, 24)
                                .addBox(-1, 0, -bh + 1, 2, stuetze, 2)
                                .texOffs(0, 24).addBox(-1, 0, bh - 3, 2, stuetze, 2),
                        PartPose.offset(0, 20 - stuetze, -r));
            }
        }

        fassade(wurzel);
        dach(wurzel);
        aufsatz(wurzel);
        geruest(wurzel, true);
        // Texture size 512 by 1024; every texOffs above points into this sheet.
        return LayerDefinition.create(netz, 512, 1024);
    }

    private static void fassade(PartDefinition wurzel) {
        float boden = 24;
        float wz = 78;
        float ta = 92;
        float tb = 8;
        float tt = 28;
        float turmHoehe = boden + 80;

        // The wall spans y -64 to 24 (the ground) at z 78 to 82. The towers rise from -80 to 24
        // and stand in front of it, from z 50 to 78.
        CubeListBuilder wand = CubeListBuilder.create()
                .texOffs(0, 256).addBox(-88, -64, wz, 176, boden + 64, 4)
                // Die beiden Seitentuerme.
                .texOffs(440, 0).addBox(-ta, -80, wz - tt, tb, turmHoehe, tt)
                .texOffs(440, 0).addBox(ta - tb, -80, wz - tt, tb, turmHoehe, tt);
        // Die Scheinwerfer vor der Wand.
        for (float x : MusikexpressLampen.STRAHLER_X) {
            wand.texOffs(190, 672).addBox(x - 1.5f, -48, wz - 12, 3, 4, 3);
        }
        wurzel.addOrReplaceChild("fassade", wand, PartPose.ZERO);

        // Die Sterne vor der Wand.
        for (int k = 0; k < MusikexpressLampen.STERNE_X.length; k++) {
            // The stars sit at z 77, one unit in front of the wall face at 78.
            wurzel.addOrReplaceChild("stern_" + k, CubeListBuilder.create()
                            .texOffs(128, 448).addBox(-6, -6, 0, 12, 12, 1),
                    PartPose.offset(MusikexpressLampen.STERNE_X[k], -72, 77));
        }
        // Die Kugeln haengen an einer Kette.
        float kette = 17;
        for (int k = 0; k < MusikexpressLampen.KUGELN.length; k++) {
            // The ball spans -3 to 3 and its chain runs 17 up from its top. With the offset at y
            // -28, the chain ends at -48, the underside of the roof plate.
            wurzel.addOrReplaceChild("kugel_" + k, CubeListBuilder.create()
                            .texOffs(160, 448).addBox(-3, -3, -3, 6, 6, 6)
                            .texOffs(186, 448).addBox(-0.5f, -3 - kette, -0.5f, 1, kette, 1),
                    PartPose.offset(MusikexpressLampen.KUGELN[k][0], -28, MusikexpressLampen.KUGELN[k][1]));
        }

        // Das Kassenhaeuschen abseits der Bahn.
        float kh = 8;
        float hoehe = 20;
        // The booth spans y 4 to 24, and the slab on top overhangs by 2 on each side.
        wurzel.addOrReplaceChild("kasse", CubeListBuilder.create()
                        .texOffs(0, 448).addBox(-kh, boden - hoehe, -kh, 2 * kh, hoehe, 2 * kh)
                        .texOffs(200, 448).addBox(-kh - 2, boden - hoehe - 2, -kh - 2, 2 * kh + 4, 2, 2 * kh + 4),
                PartPose.offset(-60, 0, -84));
    }

    private static void dach(PartDefinition wurzel) {
        float boden = 24;
        float unten = -48;
        float dicke = 4;
        float vorn = -66;

        // Die Dachplatte in vier Stuecken.
        CubeListBuilder b = CubeListBuilder.create();
        for (int s = 0; s < 4; s++) {
            // The four plates run from z -66 to 78 and meet the façade's front face at 78. Each
            // plate spans y -52 to -48.
            b.texOffs(0, 512).addBox(-92, unten - dicke, vorn + s * 36, 184, dicke, 36);
        }
        // Die Blende an der Vorderkante.
        b.texOffs(0, 560).addBox(-96, -64, -70, 192, 16, 4);
        // Zwei Pfosten tragen das Dach vorn.
        float ph = 4;
        for (int seite : new int[]{-1, 1}) {
            // The posts stand at x = ±88 and are boden - unten = 72 tall, from the roof's
            // underside down to the ground.
            b.texOffs(400, 512).addBox(seite * 88f - ph, unten, vorn, 2 * ph, boden - unten, 2 * ph);
        }
        b.texOffs(0, 584).addBox(-84, unten, vorn, 168, 8, 1);

        // Rosetten an der Blende.
        for (int k = 0; k < MusikexpressLampen.ROSETTEN_X.length; k++) {
            float r = MusikexpressLampen.ROSETTEN_R[k];
            b.texOffs(r > 6 ? 120 : 90, 672).addBox(MusikexpressLampen.ROSETTEN_X[k] - r, -36 - r, -67, 2 * r, 2 * r, 1);
        }
        // Fahnenmasten mit kleinen Wimpeln.
        float stange = unten - dicke + 112;
        for (int k = 0; k < MusikexpressLampen.FAHNEN_X.length; k++) {
            float x = MusikexpressLampen.FAHNEN_X[k];
            // The pennant hangs to the outside: left of a mast at negative x, right of one at zero
            // or positive x. The pennant colour cycles through three texture rows.
            b.texOffs(450, 512).addBox(x - 0.5f, -112, -40, 1, stange, 1)
                    .texOffs(160, 672 + 8 * (k % 3)).addBox(x < 0 ? x - 10.5f : x + 0.5f, -112, -40, 10, 6, 1);
        }
        wurzel.addOrReplaceChild("dach", b, PartPose.ZERO);
    }

    private static void aufsatz(PartDefinition wurzel) {
        float oben = -64;
        float z = -69;
        float fr = 32;
        float er = 24;
        float ex = 72;

        CubeListBuilder b = CubeListBuilder.create()
                // Der Fries in der Mitte.
                .texOffs(0, 632).addBox(-fr, oben - fr, z, 2 * fr, fr, 1)
                // Die Giebel an den Enden.
                .texOffs(136, 632).addBox(-ex - er, oben - er, z, er, er, 1)
                .texOffs(190, 632).addBox(ex, oben - er, z, er, er, 1);
        for (int k = 0; k < MusikexpressLampen.BOGEN_X.length; k++) {
            b.texOffs(28 * (k % 3), 672).addBox(MusikexpressLampen.BOGEN_X[k], oben - 20, -68, 12, 20, 1);
        }
        // Schild auf zwei Stangen.
        float su = -104;
        float sz = -62;
        // Gives 50, so the poles run from under the sign strip (y -102) down to the roof top at
        // -52.
        float stange = -52 - (su + 2);
        b.texOffs(0, 600).addBox(-78, su - 18, sz, 156, 18, 1)
                .texOffs(0, 622).addBox(-80, su, sz, 160, 2, 1)
                .texOffs(440, 512).addBox(-40.5f, su + 2, sz + 1, 1, stange, 1)
                .texOffs(440, 512).addBox(39.5f, su + 2, sz + 1, 1, stange, 1);
        wurzel.addOrReplaceChild("aufsatz", b, PartPose.ZERO);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        // The base call puts parts back to their initial pose. That lets bewege set the rotations
        // fresh and lets klappen add to them without values piling up from frame to frame.
        super.setupAnim(state);
        geruest.bewege(state.winkel);
        // Die Kugeln drehen sich abwechselnd in beide Richtungen.
        for (int i = 0; i < kugeln.length; i++) {
            // At 0.05 rad per tick a ball turns one radian every 20 ticks. Balls with an even
            // index turn one way, odd ones the other.
            kugeln[i].yRot = state.ageInTicks * 0.05f * (i % 2 == 0 ? 1 : -1);
        }
        klappen(state.offen);
    }

    /** Klappt die Teile je nach Aufbaustand nacheinander ein oder aus. */
    private void klappen(float offen) {
        // The windows overlap, such as arms at 0.62 to 0.85 and cars at 0.82 to 1, so one step
        // starts before the previous one ends.
        float wagenAuf = Klappen.abschnitt(offen, 0.82f, 1);
        float armeAuf = Klappen.abschnitt(offen, 0.62f, 0.85f);
        for (int i = 0; i < geruest.wagen().length; i++) {
            Klappen.einziehen(geruest.wagen()[i], wagenAuf);
            // Subtracts from the angle bewege has just set, so this must run after bewege. At
            // armeAuf 0 the arm is tilted a further 1.1 rad.
            geruest.arme()[i].xRot -= (1 - armeAuf) * 1.1f;
        }
        Klappen.reihum(kugeln, offen, 0.62f, 0.8f);
        Klappen.reihum(sterne, offen, 0.55f, 0.75f);
        float aufsatzAuf = Klappen.abschnitt(offen, 0.5f, 0.65f);
        // The top piece is handled twice: first turned in its own window of 0.5 to 0.65, then
        // lowered with the roof. The last two numbers equal its lower edge y -64 and its front z
        // -69.
        Klappen.umlegen(aufsatz, aufsatzAuf, -1.5707964f, -64, -69);
        // Jedes Teil hat seinen eigenen Abschnitt des Aufbaus.
        float dachAuf = Klappen.abschnitt(offen, 0.32f, 0.55f);
        Klappen.absenken(dach, dachAuf);
        Klappen.absenken(aufsatz, dachAuf);
        // A quarter turn. The given point, y 24 and z 82, is the wall's foot and its rear face.
        Klappen.umlegen(fassade, Klappen.abschnitt(offen, 0.22f, 0.45f), -1.5707964f, 24, 82);
        float rest = Klappen.abschnitt(offen, 0.15f, 0.35f);
        Klappen.absenken(geruest.drehteil(), rest);
        for (ModelPart u : unten) {
            Klappen.absenken(u, rest);
        }
    }
}
