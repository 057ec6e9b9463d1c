/*
 * Builds and animates the children's carousel model. createBodyLayer puts the steps and the kasse
 * straight on the root, so they never turn, and hangs everything else under the drehteil child:
 * the crown cubes, glocke, platform, centre walls, blende, roof and one vehicle per seat. The
 * constructor looks these parts up again by the same string names, so a name changed on one side
 * must be changed on the other. Each frame setupAnim turns the drehteil, lifts and swings every
 * seat, spins the rotors if they exist, swings the glocke, and then runs the fold sequence driven
 * by the state's offen value.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.KinderkarussellGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.KinderkarussellLampen;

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
 * Modell des Kinderkarussells: Umgangsstufe und Kasse stehen fest, das Drehteil trägt Plattform,
 * Mittelbau, Blende, Dach, Krone mit Türmchen, die Glocke und die Fahrzeuge.
 *
 * <p>Geometrie: {@link KinderkarussellGeometrie}; Maße und Aufhängung: {@link KinderkarussellLampen}.
 */
public class KinderkarussellModell extends EntityModel<FahrgeschaeftRenderState> {

    /**
     * Layer key under which createBodyLayer is registered; the renderer bakes the model part from
     * it.
     */
    public static final ModelLayerLocation SCHICHT =
        new ModelLayerLocation(Schuetzenfest.id("kinderkarussell"), "main");

    // Texturfelder (u, v) für einfarbige Kleinteile.

    static final int[] GOLD = {0, 200};
    static final int[] CHROM = {32, 200};
    static final int[] SCHWARZ = {64, 200};
    static final int[] DUNKEL = {96, 200};
    static final int[] WEISS = {128, 200};
    static final int[] ORANGE = {160, 200};

    /**
     * Parent of every turning part; only its yRot is set per frame, and klappen also lowers it.
     */
    private final ModelPart drehteil;
    private final ModelPart glocke;
    /**
     * Index i holds the part named KinderkarussellLampen.platz(i), the same name fahrzeug() gives
     * seat i.
     */
    private final ModelPart[] plaetze = new ModelPart[KinderkarussellGeometrie.PLAETZE];
    /**
     * rotor and heckrotor are either both null or both set, because both come from the same
     * hubschrauber part; setupAnim therefore checks only rotor.
     */
    private final ModelPart rotor;
    private final ModelPart heckrotor;

    /** Dach-Felder: die Klappreihe des Dachs beim Auf- und Abbau. */
    private final ModelPart[] dach;
    /** Stufen und Kasse: die gemeinsame Klappreihe der festen Teile. */
    private final ModelPart[] fest;

    public KinderkarussellModell(ModelPart wurzel) {
        super(wurzel);
        ModelPart dreh = wurzel.getChild("drehteil");

        // Only the bahn_, grat_ and blende_ prefixes are passed, so the pfosten_ and plattform_
        // parts do not take part in the roof's fold row.
        this.dach = Klappen.reihe(dreh, "bahn_", "grat_", "blende_");
        // Die Kasse wird an die Stufen angehängt, damit beide gemeinsam absenken.
        ModelPart[] stufen = Klappen.reihe(wurzel, "stufe_");
        // copyOf adds one empty slot at the end, which the next line fills with the kasse; fest
        // therefore has stufen.length + 1 entries.
        this.fest = Arrays.copyOf(stufen, stufen.length + 1);
        this.fest[stufen.length] = wurzel.getChild("kasse");

        this.drehteil = wurzel.getChild("drehteil");
        this.glocke = drehteil.getChild("glocke");

        ModelPart hubschrauber = null;
        // If several seats are HUBSCHRAUBER, the last one wins, and only that seat's rotors
        // animate.
        for (int i = 0; i < plaetze.length; i++) {
            plaetze[i] = drehteil.getChild(KinderkarussellLampen.platz(i));
            if (KinderkarussellGeometrie.fahrzeug(i) == KinderkarussellGeometrie.Fahrzeug.HUBSCHRAUBER) {
                hubschrauber = plaetze[i];
            }
        }
        // Rotor und Heckrotor gibt es nur, wenn ein Platz ein Hubschrauber ist.
        this.rotor = hubschrauber == null ? null : hubschrauber.getChild("rotor");
        this.heckrotor = hubschrauber == null ? null : hubschrauber.getChild("heckrotor");
    }

    /**
     * Applies a {u, v} pair as the texture offset and returns the same builder, so a following
     * addBox uses that field.
     */
    private static CubeListBuilder feld(CubeListBuilder bauer, int[] feld) {
        return bauer.texOffs(feld[0], feld[1]);
    }

    // -----------------------------------------------------------------------
    // Geometrie
    // -----------------------------------------------------------------------

    /** Stellung eines Platzes außen an der Schale. */
    static PartPose platzPose(int platz) {
        // Places the seat on a circle of radius 17 around the axis and turns it by -b. For example
        // b = 0 gives (0, platzY, -17) with no yaw, and b = π/2 gives (17, platzY, about 0) with
        // yaw -π/2. fahrzeug() places the stange at the same x and z, but at y 0.
        float b = (float) FahrgeschaeftGeometrie.grundwinkel(platz, KinderkarussellGeometrie.PLAETZE);
        float r = 17.0F;
        return PartPose.offsetAndRotation(
            r * (float) Math.sin(b), KinderkarussellLampen.platzY(platz), -r * (float) Math.cos(b),
            0, -b, 0);
    }

    // -----------------------------------------------------------------------
    // Aufbau
    // -----------------------------------------------------------------------

    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();

        // The steps and the kasse are root children, so drehteil.yRot never turns them.
        stufe(wurzel);
        kasse(wurzel);

        // The crown, towers and mast are cubes of the drehteil itself, not children, so they turn
        // and fold together with it.
        PartDefinition dreh = wurzel.addOrReplaceChild("drehteil", kroneUndTuermchen(), PartPose.ZERO);
        // Model y grows downward, so the boxes from y 0 to 4.5 hang below the pivot at TURM_OBEN;
        // a zRot on this part swings them about that point.
        dreh.addOrReplaceChild("glocke",
            CubeListBuilder.create()
                .texOffs(318, 0).addBox(-1.5F, 0, -1.5F, 3, 3, 3)
                .texOffs(330, 0).addBox(-2, 2.5F, -2, 4, 1, 4)
                .texOffs(DUNKEL[0], DUNKEL[1]).addBox(-0.5F, 3.5F, -0.5F, 1, 1, 1),
            // Der Pivot liegt in Türmchenhöhe, die Glocke pendelt um ihre Aufhängung.
            PartPose.offset(0, KinderkarussellLampen.TURM_OBEN, 0));

        plattform(dreh);
        mittelbau(dreh);
        blende(dreh);
        dach(dreh);

        for (int i = 0; i < KinderkarussellGeometrie.PLAETZE; i++) {
            fahrzeug(dreh, i);
        }
        // 512 by 256 is the texture size that every texOffs here refers to; the highest field
        // used, ORANGE at v 200, fits inside it.
        return LayerDefinition.create(netz, 512, 256);
    }

    /** Zwölf Segmente der Umgangsstufe. */
    private static void stufe(PartDefinition wurzel) {
        // Each of the twelve 13-wide segments is turned by -seite(k) around the centre; the box
        // lies from y 22 to 24, on the ground.
        for (int k = 0; k < 12; k++) {
            wurzel.addOrReplaceChild("stufe_" + k,
                CubeListBuilder.create().texOffs(128, 0)
                    .addBox(-6.5F, 22, -KinderkarussellLampen.STUFE_R, 13, 2, 4),
                PartPose.rotation(0, -KinderkarussellLampen.seite(k), 0));
        }
    }

    /**
     * The offset moves the kasse 23.5 units out along both -x and -z from the centre, away from
     * the turning parts.
     */
    private static void kasse(PartDefinition wurzel) {
        wurzel.addOrReplaceChild("kasse",
            CubeListBuilder.create()
                .texOffs(336, 32).addBox(-3.5F, 8, -3.5F, 7, 16, 7)
                .texOffs(364, 32).addBox(-4.5F, 6, -4.5F, 9, 2, 9)
                .texOffs(400, 32).addBox(-4.5F, 8, -4.5F, 9, 2, 9)
                .texOffs(436, 32).addBox(-3.5F, 15, -4.5F, 7, 1, 1)
                .texOffs(452, 32).addBox(-3, 0, -0.5F, 6, 6, 1),
            PartPose.offset(-23.5F, 0, -23.5F));
    }

    /** Krone, Türmchen und Mast auf dem Drehteil. */
    private static CubeListBuilder kroneUndTuermchen() {
        // Smaller y is higher, so krone - 2 puts the prongs on top of the crown box, which spans
        // krone to krone + 3.
        float krone = KinderkarussellLampen.KRONE_OBEN;
        float turm = KinderkarussellLampen.TURM_OBEN;
        CubeListBuilder bauer = CubeListBuilder.create()
            // Krone
            .texOffs(164, 0).addBox(-4, krone, -4, 8, 3, 8);
        // Zinken rundum, zwei je Seite
        for (float e : new float[]{-1.75F, 1.75F}) {
            feld(bauer, GOLD).addBox(e - 0.5F, krone - 2, -4, 1, 2, 1);
            feld(bauer, GOLD).addBox(e - 0.5F, krone - 2, 3, 1, 2, 1);
            feld(bauer, GOLD).addBox(-4, krone - 2, e - 0.5F, 1, 2, 1);
            feld(bauer, GOLD).addBox(3, krone - 2, e - 0.5F, 1, 2, 1);
        }

        // Türmchen
        for (float x : new float[]{-3, 3}) {
            for (float z : new float[]{-3, 3}) {
                bauer.texOffs(200, 0).addBox(x - 0.5F, turm, z - 0.5F, 1, 6, 1);
            }
        }
        // Layers stack upward at turm - 1, turm - 3 and turm - 5, and the gold knob at turm - 7
        // sits on top.
        bauer.texOffs(204, 0).addBox(-3.5F, turm - 1, -3.5F, 7, 1, 7)
            .texOffs(232, 0).addBox(-4.5F, turm - 3, -4.5F, 9, 2, 9)
            .texOffs(268, 0).addBox(-3, turm - 5, -3, 6, 2, 6);
        feld(bauer, GOLD).addBox(-1, turm - 7, -1, 2, 2, 2);

        // Mast mit Fähnchen
        feld(bauer, WEISS).addBox(-0.5F, KinderkarussellLampen.MAST_OBEN, -0.5F, 1, 6, 1);
        // The flag box starts at x 0.5, right beside the 1-wide mast that spans -0.5 to 0.5, and
        // shares its top height.
        return bauer.texOffs(304, 0).addBox(0.5F, KinderkarussellLampen.MAST_OBEN, -0.5F, 6, 4, 1);
    }

    /** Zwölf Plattformsegmente in abwechselnder Farbe. */
    private static void plattform(PartDefinition dreh) {
        // Jedes zweite Segment liegt minimal versetzt, damit die Flächen nicht flimmern.
        for (int k = 0; k < 12; k++) {
            // Even k use texture u 0 and y offset 0; odd k use u 64 and y offset 0.02.
            dreh.addOrReplaceChild("plattform_" + k,
                CubeListBuilder.create().texOffs(k % 2 == 0 ? 0 : 64, 0)
                    .addBox(-5.5F, 20, -KinderkarussellLampen.PLATTFORM_R, 11, 4, 21),
                PartPose.offsetAndRotation(0, (k % 2) * 0.02F, 0, 0, -KinderkarussellLampen.seite(k), 0));
        }
    }

    /** Acht Wandplatten des Mittelbaus mit Leisten oben und unten. */
    private static void mittelbau(PartDefinition dreh) {
        // Eight plates on an octagon of radius 8, each rotated by -m·45°. Each plate takes its own
        // texture field at u 16·m (m = 7 gives u 112). The wall spans y -12 to 20, with strips
        // from -14 to -12 and from 18 to 20 that stand one unit further out.
        float r = 8.0F;
        float oben = -12;
        for (int m = 0; m < 8; m++) {
            dreh.addOrReplaceChild("mitte_" + m,
                CubeListBuilder.create()
                    .texOffs(16 * m, 56).addBox(-3.5F, oben, -r, 7, 32, 1)
                    .texOffs(350, 0).addBox(-3.5F, oben - 2, -r - 1, 7, 2, 2)
                    .texOffs(368, 0).addBox(-3.5F, 18, -r - 1, 7, 2, 2),
                PartPose.rotation(0, (float) (-m * 2 * Math.PI / 8), 0));
        }
    }

    /** Zwölf Blendfelder mit je einem Pfosten an der Ecke. */
    private static void blende(PartDefinition dreh) {
        float r = KinderkarussellLampen.BLENDE_R;
        // The posts stand at the corners of the twelve-sided ring. A corner lies 15° from the
        // middle of a face, so its distance is the face middle r + 0.5 divided by cos 15°. For
        // example r = 20 gives 20.5 / 0.966 ≈ 21.2.
        float pfosten = (float) ((r + 0.5F) / Math.cos(Math.PI / 12));
        float hoehe = 15.0F;
        // Every blende gets its own texture field at u 28·k, up to u 308 for k = 11.
        for (int k = 0; k < 12; k++) {
            dreh.addOrReplaceChild("blende_" + k,
                CubeListBuilder.create().texOffs(28 * k, 32).addBox(-6.5F, -7, -r - 1, 13, hoehe, 1),
                PartPose.rotation(0, -KinderkarussellLampen.seite(k), 0));
            dreh.addOrReplaceChild("pfosten_" + k,
                CubeListBuilder.create().texOffs(386, 0).addBox(-0.5F, -7.5F, -pfosten - 0.5F, 1, hoehe + 1, 1),
                PartPose.rotation(0, -KinderkarussellLampen.ecke(k), 0));
        }
    }

    /**
     * Zwölf Dachbahnen in abwechselnder Farbe, dazu je ein Grat an der Ecke. Die Maße der Streifen
     * stehen in {@link KinderkarussellLampen} ({@code BAHN_BREITE}/{@code BAHN_LAENGE}).
     */
    private static void dach(PartDefinition dreh) {
        float spitze = KinderkarussellLampen.SPITZE;
        for (int k = 0; k < 12; k++) {
            boolean rot = k % 2 == 0;
            // Even k use texture row v 56 and sit at y -1.08; odd k use row 64 at y -1.
            // Neighbouring bahnen therefore never lie in exactly the same plane.
            int v = rot ? 56 : 64;
            float y = rot ? -1.08F : -1;
            CubeListBuilder bahn = CubeListBuilder.create();
            // Jede Bahn besteht aus Streifen vom Rand zur Spitze; die Texturfelder liegen nebeneinander.
            float z = -27;
            int u = 128;
            for (int s = 0; s < KinderkarussellLampen.BAHN_BREITE.length; s++) {
                int w = KinderkarussellLampen.BAHN_BREITE[s];
                int l = KinderkarussellLampen.BAHN_LAENGE[s];
                bahn.texOffs(u, v).addBox(-w / 2.0F, y, z, w, 1, l);
                u += 2 * l + 2 * w;
                z += (float) l;
            }
            // The pivot sits at the roof tip. DACH_NEIGUNG tilts the bahn about x, and -seite(k)
            // then turns it to its face.
            dreh.addOrReplaceChild("bahn_" + k, bahn,
                PartPose.offsetAndRotation(0, spitze, 0, KinderkarussellLampen.DACH_NEIGUNG,
                    -KinderkarussellLampen.seite(k), 0));
            // Each 28-long grat runs from z -28 to the pivot at the tip, turned to the corner
            // ecke(k) with its own tilt GRAT_NEIGUNG.
            dreh.addOrReplaceChild("grat_" + k,
                CubeListBuilder.create().texOffs(390, 0).addBox(-0.5F, -1.5F, -28, 1, 1, 28),
                PartPose.offsetAndRotation(0, spitze, 0, KinderkarussellLampen.GRAT_NEIGUNG,
                    -KinderkarussellLampen.ecke(k), 0));
        }
    }

    /** Ein Fahrzeug am Platz {@code i}, je nach Platz mit Haltestange. */
    private static void fahrzeug(PartDefinition dreh, int i) {
        // The stange is a drehteil child, not part of the seat, so it turns with the carousel but
        // is not moved by the lift or swing that stellen applies to the seats.
        float b = (float) FahrgeschaeftGeometrie.grundwinkel(i, KinderkarussellGeometrie.PLAETZE);
        float r = 17.0F;
        if (KinderkarussellLampen.hatStange(i)) {
            dreh.addOrReplaceChild("stange_" + i,
                CubeListBuilder.create().texOffs(252, 56).addBox(0.5F, -10, -0.5F, 1, 30, 1),
                PartPose.offsetAndRotation(r * (float) Math.sin(b), 0, -r * (float) Math.cos(b), 0, -b, 0));
        }
        String name = KinderkarussellLampen.platz(i);
        // The constructor looks up a part for every seat, so every Fahrzeug value that fahrzeug(i)
        // can return needs a branch here that adds the part named platz(i).
        switch (KinderkarussellGeometrie.fahrzeug(i)) {
            case FEUERWEHRAUTO: {
                dreh.addOrReplaceChild(name, feuerwehrauto(), platzPose(i));
                break;
            }
            case HUBSCHRAUBER: {
                // The child names rotor and heckrotor must match the constructor's lookups.
                PartDefinition heli = dreh.addOrReplaceChild(name, hubschrauber(), platzPose(i));
                // The hub and two crossed 12-long blades sit 16 units above the body at x 1;
                // setupAnim spins them about y.
                CubeListBuilder rotor = feld(CubeListBuilder.create(), DUNKEL)
                    .addBox(-1, -0.5F, -1, 2, 1, 2);
                feld(rotor, CHROM).addBox(-6, -0.25F, -0.5F, 12, 0.5F, 1);
                feld(rotor, CHROM).addBox(-0.5F, -0.25F, -6, 1, 0.5F, 12);
                heli.addOrReplaceChild("rotor", rotor, PartPose.offset(1, -16, 0));
                // Two thin crossing bars in the x-y plane at the tail end (x -5.75), so a zRot
                // turns them like a wheel.
                CubeListBuilder heck = feld(CubeListBuilder.create(), DUNKEL)
                    .addBox(-1.5F, -0.25F, -0.25F, 3, 0.5F, 0.5F);
                feld(heck, DUNKEL).addBox(-0.25F, -1.5F, -0.25F, 0.5F, 3, 0.5F);
                heli.addOrReplaceChild("heckrotor", heck, PartPose.offset(-5.75F, -3.5F, 0.75F));
                break;
            }
            case SCHWAN: {
                dreh.addOrReplaceChild(name, schwan(), platzPose(i));
                break;
            }
            case PFERDCHEN: {
                // Two neighbouring seats share a colour, and the colours repeat every eight seats:
                // i 0 and 1 give colour 0, i 2 and 3 give colour 1, and i 8 gives colour 0 again.
                dreh.addOrReplaceChild(name, pferdchen(i / 2 % 4), platzPose(i));
                break;
            }
            default:
                break;
        }
    }

    private static CubeListBuilder feuerwehrauto() {
        CubeListBuilder bauer = CubeListBuilder.create()
            .texOffs(0, 96).addBox(-6, -1, -3, 12, 3, 6)
            .texOffs(36, 96).addBox(2, -5, -3, 4, 4, 6)
            .texOffs(56, 96).addBox(-6, -3, -3, 3, 2, 6)
            .texOffs(74, 96).addBox(-3, -4, -2.5F, 1, 3, 5)
            .texOffs(86, 96).addBox(-6.5F, -5, -1.5F, 5, 1, 3)
            .texOffs(102, 96).addBox(3, -6, -2, 2, 1, 4);
        // Räder
        for (float x : new float[]{-5, 2}) {
            // Wheels at x -5 and x 2, each placed on both sides (z -3.5 and 2.5) with the same
            // texture field.
            bauer.texOffs(114, 96).addBox(x, -1, -3.5F, 3, 3, 1)
                .texOffs(114, 96).addBox(x, -1, 2.5F, 3, 3, 1);
        }
        feld(bauer, CHROM).addBox(6, 0.5F, -3, 0.5F, 1, 6);
        feld(bauer, SCHWARZ).addBox(1.5F, -2.5F, -1, 0.5F, 1.5F, 2);
        return feld(bauer, CHROM).addBox(-6, -4, -0.5F, 1, 1, 1);
    }

    private static CubeListBuilder hubschrauber() {
        return CubeListBuilder.create()
            .texOffs(128, 96).addBox(-2, -2, -2.5F, 5, 4, 5)
            .texOffs(148, 96).addBox(3, -3, -2.5F, 2, 4, 5)
            .texOffs(178, 96).addBox(-6, -1.5F, -0.5F, 4, 1, 1)
            .texOffs(194, 96).addBox(-6.5F, -5, -0.5F, 1.5F, 4, 1)
            // Kufen
            .texOffs(178, 98).addBox(-2.5F, 2, -3.5F, 6, 1, 1)
            .texOffs(178, 98).addBox(-2.5F, 2, 2.5F, 6, 1, 1);
    }

    private static CubeListBuilder schwan() {
        CubeListBuilder bauer = CubeListBuilder.create()
            .texOffs(208, 96).addBox(-4.5F, -1, -3, 9, 3, 6)
            .texOffs(238, 96).addBox(-3.5F, -3, -3.5F, 7, 3, 1)
            .texOffs(238, 96).addBox(-3.5F, -3, 2.5F, 7, 3, 1)
            .texOffs(254, 96).addBox(-5.5F, -3, -1.5F, 2, 3, 3)
            .texOffs(264, 96).addBox(3, -6, -1, 2, 5, 2)
            .texOffs(272, 96).addBox(3.5F, -7.5F, -1, 2, 2, 2)
            .texOffs(284, 96).addBox(3.5F, -8.5F, -1, 2, 1, 2)
            .texOffs(292, 96).addBox(-2.5F, -1.5F, -2, 4, 1, 4)
            .texOffs(308, 96).addBox(-3.5F, -4, -2, 1, 3, 4);
        // Schnabel
        return feld(bauer, ORANGE).addBox(5.5F, -7, -0.5F, 1, 1, 1);
    }

    /** Pferdchen in einer von vier Farben, je eine Textur-Zeile. */
    private static CubeListBuilder pferdchen(int farbe) {
        // Colours 0 to 3 use texture rows 128, 144, 160 and 176; all of them lie above the
        // single-colour fields at v 200.
        int v = 128 + 16 * farbe;
        CubeListBuilder bauer = CubeListBuilder.create()
            .texOffs(0, v).addBox(-3.5F, 0, -1.5F, 7, 3, 3)
            .texOffs(20, v).addBox(2, -3.5F, -1, 2, 4, 2)
            .texOffs(28, v).addBox(3, -5, -1, 3, 2, 2)
            .texOffs(38, v).addBox(3, -6, -1.25F, 1, 1, 1)
            .texOffs(38, v).addBox(3, -6, 0.25F, 1, 1, 1)
            .texOffs(42, v).addBox(1.25F, -4.5F, -0.5F, 1, 5, 1)
            .texOffs(46, v).addBox(-4.5F, 0, -0.5F, 1, 4, 1)
            .texOffs(60, v).addBox(-1.5F, -0.5F, -2, 3, 2, 4)
            .texOffs(74, v).addBox(3.75F, -7, -0.5F, 1, 2, 1);
        // Beine
        for (float z : new float[]{-1.25F, 0.25F}) {
            bauer.texOffs(50, v).addBox(2, 3, z, 1, 2, 1)
                .texOffs(54, v).addBox(2.5F, 4, z, 2, 1, 1)
                .texOffs(50, v).addBox(-3.5F, 3, z, 1, 2, 1)
                .texOffs(54, v).addBox(-5, 4, z, 2, 1, 1);
        }
        feld(bauer, GOLD).addBox(-0.5F, 2, -2.5F, 1, 1, 0.5F);
        return feld(bauer, GOLD).addBox(-0.5F, 2, 2, 1, 1, 0.5F);
    }

    /** Dreht das Drehteil und setzt Hub und Schaukeln der Plätze. */
    static void stellen(ModelPart drehteil, ModelPart[] plaetze, float winkel) {
        // Takes the parts as parameters rather than reading fields. The turn is negative, matching
        // the -b yaw used in platzPose. A seat's y is set fresh from platzY minus hub·8, so hub
        // 0.5 raises the seat by 4 units, since smaller y is higher.
        drehteil.yRot = -winkel;
        for (int i = 0; i < plaetze.length; i++) {
            plaetze[i].y = KinderkarussellLampen.platzY(i)
                - (float) (KinderkarussellGeometrie.hub(i, winkel) * 8.0);
            plaetze[i].zRot = (float) KinderkarussellGeometrie.schaukel(i, winkel);
        }
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        // The base call resets the baked poses, so values set in the previous frame do not build
        // up.
        super.setupAnim(state);
        stellen(drehteil, plaetze, state.winkel);
        if (rotor != null) {
            // Die Rotoren drehen ein Vielfaches schneller als das Drehteil.
            rotor.yRot = state.winkel * 12;
            heckrotor.zRot = (float) (state.winkel * 12 * 1.5);
        }
        // Any state that is not a KinderkarussellRenderState leaves the glocke hanging straight.
        glocke.zRot = state instanceof KinderkarussellRenderState k ? k.glocke : 0;
        // klappen runs after stellen and the rotor updates, so its changes to the same parts are
        // applied on top of this frame's pose.
        klappen(state.offen);
    }

    /**
     * Auf- und Abbau in Abschnitten von {@code offen}: zuerst Stufen und Kasse, dann das Drehteil,
     * das Dach und zuletzt die Plätze.
     */
    private void klappen(float offen) {
        // The windows overlap: the plaetze use 0.75 to 1, the dach 0.5 to 0.78, the drehteil 0.25
        // to 0.55 and the fest parts 0.15 to 0.35. While offen lies between 0.5 and 0.55, the roof
        // and the drehteil therefore move at the same time.
        float plaetzeAuf = Klappen.abschnitt(offen, 0.75F, 1);
        for (ModelPart p : plaetze) {
            Klappen.einziehen(p, plaetzeAuf);
        }
        float dachAuf = Klappen.abschnitt(offen, 0.5F, 0.78F);
        for (ModelPart d : dach) {
            Klappen.einziehen(d, dachAuf);
        }
        Klappen.absenken(drehteil, Klappen.abschnitt(offen, 0.25F, 0.55F));
        float fest = Klappen.abschnitt(offen, 0.15F, 0.35F);
        for (ModelPart f : this.fest) {
            Klappen.absenken(f, fest);
        }
    }
}
