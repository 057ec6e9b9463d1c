/*
 * Builds and animates the 24-arm swing ride model. createBodyLayer adds the named root children
 * gestell, kulisse, mast, ballon and kranz, and gives kranz one arm_i per arm, each holding a
 * kette. The constructor looks these parts up by the same names, so names changed in one place
 * must change in the other. setupAnim takes the crown's height, spin and the chains' swing from
 * state.winkel through SternenfliegerFahrt, and turns the two gears only while state.faehrt is
 * set. klappen then folds parts in or out from state.offen.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.SternenfliegerFahrt;
import io.github.galvoto.schuetzenfest.kirmes.SternenfliegerLampen;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Der Sternenflieger mit 24 Armen. Drehung, Hub und Ausschlag folgen allein aus dem
 * Winkel; die Zahnräder der Kulisse drehen sich während der Fahrt.
 */
public class SternenfliegerModell extends EntityModel<FahrgeschaeftRenderState> {
    /**
     * Layer key that SternenfliegerRenderer passes to bakeLayer to get the root part for this
     * model.
     */
    public static final ModelLayerLocation SCHICHT =
            new ModelLayerLocation(Schuetzenfest.id("sternenflieger"), "main");

    /** Höhe eines Mastabschnitts in Pixeln. */
    static final float MAST_ABSCHNITT = 64.0F;

    // Texturfelder (u, v).
    static final int[] MAST = {0, 0};
    static final int[] KOPF = {64, 0};
    static final int[] FUSS = {152, 0};
    static final int[] GRUEN = {256, 0};
    static final int[] GOLD = {352, 0};
    static final int[] ROT = {448, 0};
    static final int[] CREME = {544, 0};
    static final int[] KUPFER = {640, 0};
    static final int[] STAHL = {736, 0};
    static final int[] HOLZ = {832, 0};
    static final int[] SCHWARZ = {928, 0};
    static final int[] SITZ = {256, 48};
    static final int[] FAHNE = {352, 48};
    static final int[] SCHIEFER = {448, 48};
    static final int[] MESSING = {544, 48};
    static final int[] ARM = {640, 48};
    static final int[] GITTER = {736, 48};
    static final int[] KASSE = {0, 96};
    static final int[] KASSE_DACH_TEX = {120, 96};
    static final int[] KASSE_AUFSATZ = {120, 128};
    static final int[] BILD = {256, 96};
    static final int[] BAND = {560, 200};
    static final int[] SCHILDMAST = {624, 96};
    static final int[] ZEPPELIN_LANG = {640, 96};
    static final int[] ZEPPELIN_DICK = {640, 120};
    static final int[] HELM = {728, 96};
    static final int[] ZAHNRAD = {728, 120};
    static final int[] GEHAEUSE = {768, 96};
    static final int[] KETTE_TEX = {896, 96};
    static final int[] GELAENDER = {256, 160};
    static final int[] WAND = {256, 176};
    static final int[] PODEST = {0, 352};

    /**
     * Root children that klappen moves as whole blocks during folding.
     */
    private final ModelPart gestell;
    private final ModelPart kulisse;
    /**
     * Holds mast and ballon so that both are lowered with the same tower progress.
     */
    private final ModelPart[] turm;
    private final ModelPart ballon;

    private final ModelPart kranz;
    /**
     * Index i in arme and ketten is the arm built as arm_i in kranz(), so both arrays must keep
     * the length 24 used there.
     */
    private final ModelPart[] arme = new ModelPart[24];
    private final ModelPart[] ketten = new ModelPart[24];
    private final ModelPart[] zahnraeder = new ModelPart[2];

    public SternenfliegerModell(ModelPart root) {
        super(root);
        this.gestell = root.getChild("gestell");
        this.kulisse = root.getChild("kulisse");
        this.ballon = root.getChild("ballon");
        this.kranz = root.getChild("kranz");
        // The ballon part appears both here and in the ballon field, so klappen lowers it with the
        // tower and also pulls it in during its own stage.
        this.turm = new ModelPart[] {root.getChild("mast"), this.ballon};
        for (int i = 0; i < this.arme.length; i++) {
            this.arme[i] = this.kranz.getChild("arm_" + i);
            // Each kette is a child of its arm, so it takes on the arm's yaw and fold angle, and
            // the swing set in setupAnim adds to them.
            this.ketten[i] = this.arme[i].getChild("kette");
        }
        this.zahnraeder[0] = this.kulisse.getChild("zahnrad_0");
        this.zahnraeder[1] = this.kulisse.getChild("zahnrad_1");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();

        PartDefinition gestell = wurzel.addOrReplaceChild("gestell", gestell(),
                PartPose.ZERO);

        // Die seitlichen Geländer: zwei durchgehende Handläufe, um 90 Grad gedreht.
        float breite = 144.0f;
        float hoehe = 8.0f;
        // The same two rails as the back and full front rail, turned a quarter turn about Y
        // (1.5707964 is pi/2), so they stand on the left and right edges of the 144-wide podest.
        gestell.addOrReplaceChild("seiten", CubeListBuilder.create()
                        .texOffs(GELAENDER[0], GELAENDER[1])
                        .addBox(-breite / 2.0f, 4.0f, breite / 2.0f - 1.0f, breite, hoehe, 1.0f)
                        .texOffs(GELAENDER[0], GELAENDER[1])
                        .addBox(-breite / 2.0f, 4.0f, -breite / 2.0f, breite, hoehe, 1.0f),
                PartPose.rotation(0.0f, 1.5707964f, 0.0f));

        // Starts empty; kulisse() adds the booth and the two gear children to it.
        kulisse(wurzel.addOrReplaceChild("kulisse", CubeListBuilder.create(),
                PartPose.ZERO));

        wurzel.addOrReplaceChild("mast", mast(), PartPose.ZERO);
        // The pivot sits at y -440, and ballon() subtracts that value from each y, so the cubes
        // land at their intended heights and the part can be moved about the mast top.
        wurzel.addOrReplaceChild("ballon", ballon(), PartPose.offset(0.0f, -440.0f, 0.0f));

        // A 32 by 20 by 32 housing centred on the pivot, so its faces are 16 out from the mast
        // axis and 10 above and below it; the arm and strut offsets in kranz() rely on these
        // numbers.
        PartDefinition kranz = wurzel.addOrReplaceChild("kranz", CubeListBuilder.create()
                        .texOffs(GEHAEUSE[0], GEHAEUSE[1])
                        .addBox(-16.0f, -10.0f, -16.0f, 32.0f, 20.0f, 32.0f),
                // Ruhelage des Kranzes bei Höhe null.
                PartPose.offset(0.0f, SternenfliegerLampen.kranzY(0.0), 0.0f));
        kranz(kranz);

        // The texture is 1024 by 512, which has to hold every texOffs field above, the lowest
        // being PODEST at v 352.
        return LayerDefinition.create(mesh, 1024, 512);
    }

    /** Podest, Fuß des Mastes, Rückwand, Treppe und Geländer. */
    private static CubeListBuilder gestell() {
        float breite = 144.0f;
        // Larger y is lower in model space. The podest spans y 12 to 24, the mast foot sits on it
        // from 4 to 12, and the back wall rises from -8 to 12 at the rear edge.
        CubeListBuilder cubes = CubeListBuilder.create()
                .texOffs(PODEST[0], PODEST[1]).addBox(-breite / 2.0f, 12.0f, -breite / 2.0f, breite, 12.0f, breite)
                .texOffs(FUSS[0], FUSS[1]).addBox(-13.0f, 4.0f, -13.0f, 26.0f, 8.0f, 26.0f)
                .texOffs(WAND[0], WAND[1]).addBox(-breite / 2.0f, -8.0f, breite / 2.0f - 2.0f, breite, 20.0f, 2.0f);
        // Drei Treppenstufen vor dem Podest, nach außen hin niedriger.
        for (int sprosse = 0; sprosse < 3; sprosse++) {
            // The bottom of every step stays at y 24, level with the podest base. sprosse 0 gives
            // z -80, top 12, height 12; sprosse 1 gives z -88, top 16, height 8; sprosse 2 gives z
            // -96, top 20, height 4.
            float vorn = -breite / 2.0f - 8.0f * (sprosse + 1);
            float oben = 12.0f + 4.0f * (sprosse + 1) - 4.0f;
            cubes.texOffs(HOLZ[0], HOLZ[1]).addBox(-16.0f, oben, vorn, 32.0f, 24.0f - oben, 8.0f);
        }
        float hoehe = 8.0f;
        cubes.texOffs(GELAENDER[0], GELAENDER[1]).addBox(-breite / 2.0f, 4.0f, breite / 2.0f - 1.0f, breite, hoehe, 1.0f);
        // Der vordere Handlauf spart den Treppenaufgang in der Mitte aus.
        cubes.texOffs(GELAENDER[0], GELAENDER[1]).addBox(-breite / 2.0f, 4.0f, -breite / 2.0f, breite / 2.0f - 16.0f, hoehe, 1.0f);
        cubes.texOffs(GELAENDER[0], GELAENDER[1]).addBox(16.0f, 4.0f, -breite / 2.0f, breite / 2.0f - 16.0f, hoehe, 1.0f);
        return cubes;
    }

    /** Die Kulisse vor dem Fahrgeschäft: Kasse mit Zeppelin, zwei Schilder und zwei Zahnräder. */
    private static void kulisse(PartDefinition kulisse) {
        // The booth spans x 40 to 76 and z -104 to -80, so mitte is 58 and mitteZ is the middle of
        // the depth, -104 + 24 / 2 = -92.
        float vorn = 40.0f;
        float breite = 36.0f;
        float tiefe = 24.0f;
        float mitte = vorn + breite / 2.0f;
        float mitteZ = -92.0f;

        CubeListBuilder kasse = CubeListBuilder.create()
                .texOffs(KASSE[0], KASSE[1]).addBox(vorn, -12.0f, -104.0f, breite, 36.0f, tiefe)
                // Das Dach der Kasse mit Überstand, darüber der Aufsatz und der Zeppelin.
                .texOffs(KASSE_DACH_TEX[0], KASSE_DACH_TEX[1]).addBox(vorn - 2.0f, -16.0f, -106.0f, breite + 4.0f, 4.0f, tiefe + 4.0f)
                .texOffs(KASSE_AUFSATZ[0], KASSE_AUFSATZ[1]).addBox(mitte - 12.0f, -28.0f, mitteZ - 8.0f, 24.0f, 12.0f, 16.0f)
                .texOffs(ZEPPELIN_DICK[0], ZEPPELIN_DICK[1]).addBox(mitte - 12.0f, -50.0f, mitteZ - 7.0f, 24.0f, 14.0f, 14.0f)
                .texOffs(ZEPPELIN_LANG[0], ZEPPELIN_LANG[1]).addBox(mitte - 16.0f, -48.0f, mitteZ - 5.0f, 32.0f, 10.0f, 10.0f)
                // Gondel mit Aufhängung und das Leitwerk des Zeppelins.
                .texOffs(SCHWARZ[0], SCHWARZ[1]).addBox(mitte - 4.0f, -36.0f, mitteZ - 2.0f, 8.0f, 3.0f, 4.0f)
                .texOffs(STAHL[0], STAHL[1]).addBox(mitte - 1.0f, -33.0f, mitteZ - 1.0f, 2.0f, 5.0f, 2.0f)
                .texOffs(ROT[0], ROT[1]).addBox(mitte + 14.0f, -54.0f, mitteZ - 0.5f, 6.0f, 22.0f, 1.0f)
                .texOffs(ROT[0], ROT[1]).addBox(mitte + 14.0f, -43.5f, mitteZ - 6.0f, 6.0f, 1.0f, 12.0f)
                // Messingsockel und Helm auf der Kasse.
                .texOffs(MESSING[0], MESSING[1]).addBox(vorn, -18.0f, -104.0f, 12.0f, 2.0f, 12.0f)
                .texOffs(HELM[0], HELM[1]).addBox(vorn + 1.0f, -28.0f, -103.0f, 10.0f, 10.0f, 10.0f);

        // Zwei Schilder auf eigenen Masten.
        for (int seite : new int[] {-1, 1}) {
            // The masts stand at x -76 and 76, with the picture boards 36 wide centred on them.
            float x = seite * 76.0f;
            kasse.texOffs(SCHILDMAST[0], SCHILDMAST[1]).addBox(x - 2.0f, -72.0f, -98.0f, 4.0f, 96.0f, 4.0f);
            kasse.texOffs(BILD[0], BILD[1]).addBox(x - 18.0f, -76.0f, -99.5f, 36.0f, 36.0f, 3.0f);
            kasse.texOffs(SCHWARZ[0], SCHWARZ[1]).addBox(x - 4.0f, -78.0f, -99.0f, 8.0f, 6.0f, 5.0f);
        }
        // Das Band zwischen den beiden Schildmasten.
        kasse.texOffs(BAND[0], BAND[1]).addBox(-74.0f, -36.0f, -97.0f, 148.0f, 12.0f, 2.0f);
        kulisse.addOrReplaceChild("kasse", kasse, PartPose.ZERO);

        // Zwei hintereinander stehende Zahnräder mit um 45 Grad versetzten Zähnen.
        for (int i = 0; i < 2; i++) {
            // Gear 0 has radius 7 and sits at y -2, z -96; gear 1 has radius 5 and sits 12 lower
            // and 9 further back at y 10, z -87. Both pivots lie at the centres of their boxes, so
            // an xRot spins each gear about its own axis.
            float radius = i == 0 ? 7.0f : 5.0f;
            PartDefinition zahnrad = kulisse.addOrReplaceChild("zahnrad_" + i, CubeListBuilder.create()
                            .texOffs(ZAHNRAD[0], ZAHNRAD[1])
                            .addBox(-0.5f, -radius, -radius, 1.0f, 2.0f * radius, 2.0f * radius),
                    PartPose.offset(76.5f, -2.0f + 12.0f * i, -96.0f + 9.0f * i));
            // A second square of the same size turned 45 degrees about X gives an eight-pointed
            // outline, and as a child it turns together with its gear.
            zahnrad.addOrReplaceChild("zacken", CubeListBuilder.create()
                            .texOffs(ZAHNRAD[0], ZAHNRAD[1])
                            .addBox(-0.4f, -radius, -radius, 0.8f, 2.0f * radius, 2.0f * radius),
                    PartPose.rotation(0.7853982f, 0.0f, 0.0f));
        }
    }

    /** Der hohe Mast mit seinem Kopf. */
    private static CubeListBuilder mast() {
        CubeListBuilder cubes = CubeListBuilder.create();
        // Der Mast aus 64 Pixel hohen Abschnitten, der unterste bis zum Fuß gekürzt.
        float ende = 4.0f;
        // Sections start at -424 and step by 64. This gives seven sections: six full ones, and the
        // last one starting at -40 with height min(64, 44) = 44, so the mast ends exactly at y 4
        // on top of the foot.
        for (float unten = -424.0f; unten < ende; unten += MAST_ABSCHNITT) {
            float hoehe = Math.min(MAST_ABSCHNITT, ende - unten);
            cubes.texOffs(MAST[0], MAST[1])
                    .addBox(-8.0f, unten, -8.0f, 16.0f, hoehe, 16.0f);
        }
        // The head fills y -440 to -424, directly on the top section, which is also where the
        // ballon part's pivot lies.
        cubes.texOffs(KOPF[0], KOPF[1]).addBox(-11.0f, -440.0f, -11.0f, 22.0f, 16.0f, 22.0f);
        return cubes;
    }

    /** Der Ballon auf der Mastspitze: goldene Ringe, rote Spitze und acht Rippen. */
    private static CubeListBuilder ballon() {
        // Drehpunkt des Ballonteils; die Würfel liegen relativ dazu.
        float zentrum = -440.0f;
        // The lower ring spans -444 to -440, that is -4 to 0 relative to the pivot. The red
        // spike's height is computed so that it runs from y -496 down to BALLON_OBEN - 2, the
        // upper face of the top ring.
        CubeListBuilder cubes = CubeListBuilder.create()
                .texOffs(GOLD[0], GOLD[1]).addBox(-6.0f, -444.0f - zentrum, -6.0f, 12.0f, 4.0f, 12.0f)
                .texOffs(GOLD[0], GOLD[1]).addBox(-4.0f, SternenfliegerLampen.BALLON_OBEN - 2.0f - zentrum, -4.0f, 8.0f, 2.0f, 8.0f)
                .texOffs(ROT[0], ROT[1]).addBox(-1.0f, -496.0f - zentrum, -1.0f, 2.0f, SternenfliegerLampen.BALLON_OBEN - 2.0f - (-496.0f), 2.0f);

        // Acht goldene Rippen, stufenweise dem Ballonradius folgend.
        for (int rippe = 0; rippe < 8; rippe++) {
            // Each rib sits at the middle of one eighth of a full turn, so the first is at pi/8
            // and none lie on the axes.
            double mitte = 2.0 * Math.PI * (rippe + 0.5) / 8.0;
            for (int stufe = 0; stufe < SternenfliegerLampen.BALLON_RADIUS.length; stufe++) {
                float[] aussen = SternenfliegerLampen.aussen(mitte, SternenfliegerLampen.BALLON_RADIUS[stufe]);
                // Stages are 7 high and stacked upward from the ring top at -444: stage 0 spans
                // -451 to -444, stage 1 -458 to -451, and so on, while the x and z from
                // SternenfliegerLampen.aussen follow each stage's radius.
                float oben = -444.0f - 7.0f * (stufe + 1);
                cubes.texOffs(GOLD[0], GOLD[1]).addBox(aussen[0] - 0.75f, oben - zentrum, aussen[1] - 0.75f,
                        1.5f, 7.0f, 1.5f);
            }
        }
        return cubes;
    }

    /** Die 24 Arme mit Strebe und der Kette samt Sitz am Ende. */
    private static void kranz(PartDefinition kranz) {
        for (int i = 0; i < 24; i++) {
            float winkel = (float) FahrgeschaeftGeometrie.grundwinkel(i, 24);
            // Arm length scaled by 8 from SternenfliegerFahrt.arm(i); the box runs from z -laenge
            // to -16, so it starts at the housing face.
            float laenge = (float) (SternenfliegerFahrt.arm(i)
                    * 8.0);

            // Der Arm zeigt vom Kranz nach außen.
            PartDefinition arm = kranz.addOrReplaceChild("arm_" + i, CubeListBuilder.create()
                            .texOffs(ARM[0], ARM[1])
                            .addBox(-0.75f, -0.75f, -laenge, 1.5f, 1.5f, laenge - 16.0f),
                    PartPose.rotation(0.0f, -winkel, 0.0f));

            // Schräge Strebe zwischen Kranz und Arm.
            float hoehe = 10.0f;
            // The strut's pivot is the housing top at y -10, z -16. Turned by atan2(10, abstand)
            // about X, its far end moves from z -streckung to y -10 + 10 = 0 and z -16 - abstand =
            // -laenge, the arm tip.
            float abstand = laenge - 16.0f;
            float streckung = (float) Math.hypot(abstand, hoehe);
            arm.addOrReplaceChild("strebe", CubeListBuilder.create()
                            .texOffs(STAHL[0], STAHL[1])
                            .addBox(-0.5f, -0.5f, -streckung, 1.0f, 1.0f, streckung),
                    PartPose.offsetAndRotation(0.0f, -hoehe, -16.0f,
                            (float) Math.atan2(hoehe, abstand), 0.0f, 0.0f));

            // Two chains at x about -6 and 6 hang 52 down from the tip to the seat. Below them are
            // the seat, the back rest at z 2 to 3, the safety bar at y 49, the footrest at y 56,
            // and the flag beside the right chain.
            CubeListBuilder sitz = CubeListBuilder.create()
                    .texOffs(KETTE_TEX[0], KETTE_TEX[1]).addBox(-6.25f, 0.0f, -0.25f, 0.5f, 52.0f, 0.5f)
                    .texOffs(KETTE_TEX[0], KETTE_TEX[1]).addBox(5.75f, 0.0f, -0.25f, 0.5f, 52.0f, 0.5f)
                    // Sitzfläche, Lehne, Bügel und Fähnchen.
                    .texOffs(SITZ[0], SITZ[1]).addBox(-6.5f, 52.0f, -2.5f, 13.0f, 1.5f, 5.0f)
                    .texOffs(SITZ[0], SITZ[1]).addBox(-6.5f, 46.0f, 2.0f, 13.0f, 6.0f, 1.0f)
                    .texOffs(STAHL[0], STAHL[1]).addBox(-6.0f, 49.0f, -3.0f, 12.0f, 0.5f, 0.5f)
                    .texOffs(STAHL[0], STAHL[1]).addBox(-5.5f, 56.0f, -3.5f, 11.0f, 0.5f, 1.0f)
                    .texOffs(FAHNE[0], FAHNE[1]).addBox(6.25f, 18.199999f, -0.25f, 4.0f, 3.0f, 0.5f);
            // The pivot lies at the arm tip, so a kette's xRot swings the whole seat about its
            // hanging point.
            arm.addOrReplaceChild("kette", sitz, PartPose.offset(0.0f, 0.0f, -laenge));
        }

    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        // Uses the same kranzY as the rest pose in createBodyLayer, so height 0 places the crown
        // where it was built.
        this.kranz.y = SternenfliegerLampen.kranzY(SternenfliegerFahrt.hoehe(state.winkel));
        // The arms are children of the crown, so this yaw carries all 24 of them and their seats.
        this.kranz.yRot = (float) -SternenfliegerFahrt.drehung(state.winkel);
        float ausschlag = (float) SternenfliegerFahrt.ausschlag(state.winkel);
        for (ModelPart kette : this.ketten) {
            // Every chain gets the same swing angle, negated, on top of its arm's rotation.
            kette.xRot = -ausschlag;
        }
        // Die Zahnräder drehen sich nur während der Fahrt.
        float treiben = state.faehrt ? state.ageInTicks * 0.05f : 0.0f;
        this.zahnraeder[0].xRot = treiben;
        this.zahnraeder[1].xRot = -treiben * 1.4f;

        // Runs after the ride pose is set, so its changes to kranz and the chains come last each
        // frame.
        klappen(state.offen);
    }

    /**
     * Klappt das Fahrgeschäft je nach {@code offen} (0 zu, 1 offen) stufenweise auf: erst das
     * Gestell, dann Turm und Kranz, Kulisse, Ballon, Arme und zuletzt die Sitze.
     */
    private void klappen(float offen) {
        // Each stage reads its own window of offen, and some windows overlap: the podest 0.15 to
        // 0.3, the tower 0.25 to 0.45, the ballon 0.45 to 0.6, the scenery 0.4 to 0.6, the arms
        // 0.6 to 0.8 and the seats 0.8 to 1.
        float arme = Klappen.abschnitt(offen, 0.8f, 1.0f);
        for (ModelPart kette : this.ketten) {
            Klappen.einziehen(kette, arme);
        }
        float kranz = Klappen.abschnitt(offen, 0.6f, 0.8f);
        for (ModelPart arm : this.arme) {
            // At kranz 0 the angle is -pi/2, which turns the tip from z -laenge to y -laenge, so
            // the arm stands straight up along the mast. At 0.5 it is at 45 degrees, and at 1 it
            // lies flat.
            arm.xRot = -(1.0f - kranz) * 1.5707964f;
        }
        Klappen.einziehen(this.ballon, Klappen.abschnitt(offen, 0.45f, 0.6f));
        Klappen.absenken(this.kulisse, Klappen.abschnitt(offen, 0.4f, 0.6f));
        float turm = Klappen.abschnitt(offen, 0.25f, 0.45f);
        for (ModelPart teil : this.turm) {
            Klappen.absenken(teil, turm);
        }
        // The crown shares the tower's progress so it rises and sinks together with the mast.
        Klappen.absenken(this.kranz, turm);
        Klappen.absenken(this.gestell, Klappen.abschnitt(offen, 0.15f, 0.3f));
    }
}
