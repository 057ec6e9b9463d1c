package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceLampen;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;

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
 * Modell des Break Dance.
 *
 * Ein Drehteil mit Kugelturm trägt vier Kreuze, an jedem Kreuz hängen
 * vier Gondeln; die Drehungen dazu liefert {@link BreakDanceGeometrie}.
 * Dazu kommen die Fassade mit Türmen, Fahnen und Torbogen, die
 * Prunksterne, die Treppen und die Kasse.
 */
public class BreakDanceModell extends EntityModel<FahrgeschaeftRenderState> {

    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(
            Schuetzenfest.id("break_dance"), "main");

    /**
     * Texture U column for each ball, indexed in step with BreakDanceLampen.KUGEL_Y. This array
     * must have at least as many entries as KUGEL_Y has.
     */
    private static final int[] KUGEL_U = { 0, 68, 136 };
    /**
     * Texture V row for each flag, indexed by position in BreakDanceLampen.FAHNEN_SPALTEN. This
     * array must be at least as long as FAHNEN_SPALTEN.
     */
    private static final int[] FAHNE_V = { 192, 198, 204, 210 };

    /** Der drehende Mittelteil, an dem Kreuze und Gondeln hängen. */
    private final ModelPart drehteil;
    /**
     * Four crosses, all children of drehteil. Their yRot is set relative to the turning centre
     * part.
     */
    private final ModelPart[] kreuze;
    /**
     * Sixteen gondolas, four per cross. Gondola g is created under cross g / 4 (g = k * 4 + j).
     */
    private final ModelPart[] gondeln;
    /** Die Prunksterne an der Fassade. */
    private final ModelPart[] sterne;
    /** Die Wand mit Türmen, Sternen und Fahnen. */
    private final ModelPart fassade;
    /** Treppen und Kasse — werden beim Aufbau zusammen abgesenkt. */
    private final ModelPart[] unten;

    public BreakDanceModell(ModelPart root) {
        super(root);
        this.drehteil = root.getChild("drehteil");
        this.kreuze = new ModelPart[4];
        for (int k = 0; k < kreuze.length; k++) {
            kreuze[k] = drehteil.getChild(BreakDanceLampen.kreuz(k));
        }
        this.gondeln = new ModelPart[16];
        for (int g = 0; g < gondeln.length; g++) {
            // This lookup only finds the part if BreakDanceGeometrie.kreuz(g) names the cross the
            // gondola was added to in createBodyLayer. Otherwise getChild fails at construction.
            gondeln[g] = kreuze[BreakDanceGeometrie.kreuz(g)]
                    .getChild(BreakDanceLampen.gondel(g));
        }
        // Counts every Prunkstern, including index 8, whose part has no cubes but is still added.
        this.sterne = new ModelPart[BreakDanceLampen.PRUNKSTERNE.size()];
        for (int p = 0; p < sterne.length; p++) {
            sterne[p] = root.getChild(BreakDanceLampen.prunk(p));
        }
        this.fassade = root.getChild("fassade");
        ModelPart[] treppen = Klappen.reihe(root, "treppe_");
        // The till is appended after the stairs, so all of them are lowered in one loop in
        // klappen.
        this.unten = Arrays.copyOf(treppen, treppen.length + 1);
        this.unten[treppen.length] = root.getChild("kasse");
    }

    /** Lage des Drehteils über der Mitte. */
    static PartPose drehteilPose() {
        // In model space y points down, so -8 lifts the turning part.
        return PartPose.offset(0f, -8f, 0f);
    }

    /** Lage und Drehung eines Prunksterns. */
    static PartPose prunkPose(BreakDanceLampen.Prunk p) {
        // Only a yaw is applied; the star's face stays upright.
        return PartPose.offsetAndRotation(p.x(), p.y(), p.z(), 0f, p.drehung(), 0f);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();

        // Feste Teile zuerst.
        fassade(wurzel);
        sterne(wurzel);
        treppe(wurzel);
        kasse(wurzel);

        // --- Drehteil ---
        PartDefinition dreh = wurzel.addOrReplaceChild("drehteil",
                kugelturm(), drehteilPose());

        // With arm length r and half base width th, the arm box runs in z from -38 to -8 and ends
        // at the tower base.
        final float r = 38f;      // Armlänge
        // Must equal th in kugelturm, or the arms no longer meet the base.
        final float th = 8f;      // halbe Sockelbreite des Turms
        final float gh = 6f;      // halbe Gondelbreite

        for (int k = 0; k < 4; k++) {
            // The arm is turned by -a, the same negative sign drehen uses for yRot.
            float a = (float) FahrgeschaeftGeometrie.grundwinkel(k, 4);
            // Arm vom Turmsockel nach außen.
            dreh.addOrReplaceChild("arm_" + k,
                    CubeListBuilder.create().texOffs(64, 0)
                            .addBox(-1f, 21f, -r, 2f, 2f, r - th),
                    PartPose.offsetAndRotation(0f, 0f, 0f, 0f, -a, 0f));

            // Das Kreuz: Nabe und zwei gekreuzte Stäbe.
            float[] lage = BreakDanceLampen.kreuzLage(k);
            // Each bar is 2 * kr = 32 long, centred on the hub.
            float kr = 16f;
            PartDefinition kreuz = dreh.addOrReplaceChild(BreakDanceLampen.kreuz(k),
                    CubeListBuilder.create()
                            .texOffs(128, 0).addBox(-4f, 20f, -4f, 8f, 3f, 8f)
                            .texOffs(200, 0).addBox(-kr, 21f, -1f, 2f * kr, 2f, 2f)
                            .texOffs(200, 8).addBox(-1f, 21f, -kr, 2f, 2f, 2f * kr),
                    PartPose.offset(lage[0], 0f, lage[1]));

            for (int j = 0; j < 4; j++) {
                int g = k * 4 + j;
                // Vier Texturvarianten je 24 Zeilen.
                int band = 96 + (g % 4) * 24;
                float[] gl = BreakDanceLampen.gondelLage(g);
                float lehne = 9f;
                kreuz.addOrReplaceChild(BreakDanceLampen.gondel(g),
                        CubeListBuilder.create()
                                .texOffs(0, band).addBox(-gh, 17f, -gh, 2f * gh, 4f, 2f * gh)
                                .texOffs(48, band).addBox(-gh, 8f, 4f, 2f * gh, lehne, 2f)
                                .texOffs(80, band).addBox(-gh + 1f, 14f, -gh, 2f * gh - 2f, 3f, 1f),
                        PartPose.offset(gl[0], 0f, gl[1]));
            }
        }
        // Must match the size of break_dance.png, or the texOffs values above map to wrong pixels.
        return LayerDefinition.create(netz, 512, 512);
    }

    /**
     * Der Turm in der Mitte: Sockel, Kegelstufen, Kugeln aus Scheiben,
     * Kragen und ein Mast mit vier Fähnchen an der Spitze.
     */
    private static CubeListBuilder kugelturm() {
        float th = 8f; // halbe Sockelbreite
        CubeListBuilder b = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-th, 16f, -th, 2f * th, 8f, 2f * th);
        for (int s = 0; s < BreakDanceLampen.KEGEL_HALB.length; s++) {
            float h = BreakDanceLampen.KEGEL_HALB[s];
            b.texOffs(0, 24).addBox(-h, BreakDanceLampen.KEGEL_OBEN[s], -h, 2f * h, 4f, 2f * h);
        }
        for (int k = 0; k < BreakDanceLampen.KUGEL_Y.length; k++) {
            for (int s = 0; s < BreakDanceLampen.SCHEIBE_HALB.length; s++) {
                // Each slice is 4 high, stacked downward from 10 above the ball centre. Slice 0
                // starts at KUGEL_Y - 10, slice 2 at KUGEL_Y - 2.
                float y = BreakDanceLampen.KUGEL_Y[k] - 10f + s * 4f;
                float h = BreakDanceLampen.SCHEIBE_HALB[s];
                float q = BreakDanceLampen.SCHEIBE_QUER[s];
                // Jede Scheibe als zwei gekreuzte Quader.
                b.texOffs(KUGEL_U[k], 64).addBox(-h, y, -q, 2f * h, 4f, 2f * q)
                        .texOffs(KUGEL_U[k], 64).addBox(-q, y, -h, 2f * q, 4f, 2f * h);
            }
        }
        float kh = 6f;
        for (float y : BreakDanceLampen.KRAGEN_Y) {
            b.texOffs(208, 64).addBox(-kh, y, -kh, 2f * kh, 4f, 2f * kh);
        }
        // Mast bis zum untersten Kragen, oben vier Fähnchen.
        float mast = -88f;
        // The mast runs from y -88 down to the last collar. KRAGEN_Y must not be empty, and its
        // last entry must be greater than -88 for a positive height.
        float fuss = BreakDanceLampen.KRAGEN_Y[BreakDanceLampen.KRAGEN_Y.length - 1];
        return b
                .texOffs(256, 64).addBox(-0.5f, mast, -0.5f, 1f, fuss - mast, 1f)
                .texOffs(284, 64).addBox(0.5f, mast, -0.5f, 8f, 5f, 1f)
                .texOffs(284, 64).addBox(-8.5f, mast, -0.5f, 8f, 5f, 1f)
                .texOffs(264, 64).addBox(-0.5f, mast, 0.5f, 1f, 5f, 8f)
                .texOffs(264, 64).addBox(-0.5f, mast, -8.5f, 1f, 5f, 8f);
    }

    /**
     * Die Fassade: Wand in Spalten, Sterne, Fahnen, zwei Türme,
     * Seitenflügel und der Torbogen über der Mitte.
     */
    private static void fassade(PartDefinition wurzel) {
        // y 24 is the ground line; every height here is measured up from it.
        float boden = 24f;
        float wz = 84f;       // Lage der Wand in z
        float sp = 4f;
        int hoechste = 80;    // höchste Spalte, bestimmt die Texturzeile

        CubeListBuilder wand = CubeListBuilder.create();
        // Die Wand in Spalten, jede mit Gesims.
        for (int c = 0; c < 42; c++) {
            float x = BreakDanceLampen.wandSpalteX(c);
            float h = BreakDanceLampen.wandHoehe(c);
            float oben = boden - h;
            // The V row is 192 + 80 - h. A column of height 80 starts at row 192, one of 50 at row
            // 222, so all columns share the same bottom row. h is cut to an int only for the
            // texture row.
            wand.texOffs(4 * c, 192 + hoechste - (int) h)
                    .addBox(x, oben, wz, sp, h, 4f)
                    .texOffs(4 * c, 280).addBox(x, oben - 6f, wz - 3f, sp, 6f, 8f);
        }
        // Sterne auf der Wand, jeder mit Aufhänger.
        for (int s = 0; s < BreakDanceLampen.sterne(); s++) {
            float[] l = BreakDanceLampen.sternLage(s);
            // The star is 6 x 6, centred on sternLage. The hanger starts at its larger-y edge,
            // l[1] + 3.
            wand.texOffs(240, 192).addBox(l[0] - 3f, l[1] - 3f, wz - 1f, 6f, 6f, 1f)
                    .texOffs(232, 192).addBox(l[0] - 0.5f, l[1] + 3f, wz + 1f, 1f, 4f, 1f);
        }
        // Fahnen auf einzelnen Spalten.
        for (int f = 0; f < BreakDanceLampen.FAHNEN_SPALTEN.length; f++) {
            int c = BreakDanceLampen.FAHNEN_SPALTEN[f];
            float x = BreakDanceLampen.wandSpalteX(c) + sp / 2f;
            // The flag foot sits 6 above the wall top, on the cornice; the pole is 18 high.
            float fuss = BreakDanceLampen.wandOben(c) - 6f;
            float spitze = fuss - 18f;
            // Left of centre the flag spans x - 8.5 to x - 0.5, otherwise x + 0.5 to x + 8.5, so
            // it flanks the pole of width 1.
            float richtung = x < 0f ? -8.5f : 0.5f; // Fahne weht nach außen
            wand.texOffs(256, 192).addBox(x - 0.5f, spitze, wz + 1f, 1f, 18f, 1f)
                    .texOffs(260, FAHNE_V[f]).addBox(x + richtung, spitze, wz + 1f, 8f, 5f, 1f);
        }

        // Türme links und rechts mit Spitze, zwei Lautsprechern und Lampe.
        float tb = 8f;
        // The towers run from y -104 down to the ground, 128 high.
        float turm = boden - -104f;
        for (int seite = -1; seite <= 1; seite += 2) {
            // This gives a left tower from -92 to -84 and a right one from 84 to 92, mirrored
            // about x = 0.
            float x = seite < 0 ? -84f - tb : 84f;
            float mitte = x + tb / 2f;
            // The speakers span -82 to -76 and 76 to 82, each inside its tower.
            float innen = seite < 0 ? -82f : 76f;
            wand.texOffs(192, 192).addBox(x, -104f, wz, tb, turm, 4f)
                    .texOffs(232, 192).addBox(mitte - 0.5f, -108f, wz + 1f, 1f, 4f, 1f)
                    .texOffs(216, 200).addBox(innen, boden - 64f, wz - 5f, 6f, 12f, 5f)
                    .texOffs(216, 200).addBox(innen, boden - 50f, wz - 5f, 6f, 12f, 5f)
                    .texOffs(216, 192).addBox(mitte - 2f, -96f, wz - 4f, 4f, 4f, 4f);
        }
        // Seitenflügel in Stufen.
        float fd = 2f;
        float st = 8f;
        for (int seite = -1; seite <= 1; seite += 2) {
            float x = seite < 0 ? -85f - fd : 85f;
            for (int s = 0; s < BreakDanceLampen.FLUEGEL_HOEHE.length; s++) {
                float h = BreakDanceLampen.FLUEGEL_HOEHE[s];
                // The V row is 256 - h, so all steps share the same bottom texture row. Each step
                // is 8 deep, starting at FLUEGEL_VORN.
                wand.texOffs(316, 256 - (int) h)
                        .addBox(x, boden - h, BreakDanceLampen.FLUEGEL_VORN + s * st, fd, h, st);
            }
        }

        // Torbogen mit zwei Stützen.
        float px = 38f;   // halbe Bogenbreite
        float po = -132f; // Oberkante des Bogens
        float pz = 88f;
        // Each support runs from the beam's lower edge, -128, down to the ground, 152 high. The
        // beam spans x -40 to 40.
        wand.texOffs(296, 192).addBox(-px - 2f, po + 4f, pz, 4f, boden - po - 4f, 4f)
                .texOffs(296, 192).addBox(px - 2f, po + 4f, pz, 4f, boden - po - 4f, 4f)
                .texOffs(0, 300).addBox(-px - 2f, po, pz, 2f * px + 4f, 4f, 4f);
        // Zwei Hänger tragen die mittlere Sonne am Bogen.
        BreakDanceLampen.Prunk sonne = BreakDanceLampen.PRUNKSTERNE.get(8);
        // Index 8 is the same star that stays empty in sterne and carries the sign. The hanger
        // reaches from the beam's lower edge, -128, to sun.y - radius / 2. That must stay
        // positive.
        float haenger = sonne.y() - sonne.radius() * 0.5f - (po + 4f);
        wand.texOffs(312, 192).addBox(-12.5f, po + 4f, sonne.z() + 1f, 1f, haenger, 1f)
                .texOffs(312, 192).addBox(11.5f, po + 4f, sonne.z() + 1f, 1f, haenger, 1f)
                // Lampen oben an den Stützen.
                .texOffs(216, 192).addBox(-px - 2f, po + 4f, pz - 4f, 4f, 4f, 4f)
                .texOffs(216, 192).addBox(px - 2f, po + 4f, pz - 4f, 4f, 4f, 4f);

        wurzel.addOrReplaceChild("fassade", wand, PartPose.ZERO);
    }

    /**
     * Die Prunksterne: mit Traverse oder als einfache Scheibe. Der mittlere
     * (Index 8) bleibt leer; an seiner Stelle sitzt das Schild.
     */
    private static void sterne(PartDefinition wurzel) {
        for (int p = 0; p < BreakDanceLampen.PRUNKSTERNE.size(); p++) {
            BreakDanceLampen.Prunk stern = BreakDanceLampen.PRUNKSTERNE.get(p);
            float r = stern.radius();
            CubeListBuilder b = CubeListBuilder.create();
            if (stern.traverse()) {
                b.texOffs(340, 192).addBox(-r, -r, 0f, 2f * r, 2f * r, 1f)
                        .texOffs(280, 192).addBox(-2f, 0f, 1f, 4f,
                                BreakDanceLampen.traversenHoehe(stern), 4f);
            } else if (p != 8) {
                // Index 8 gets no cubes, but its part is still added so the constructor finds
                // every prunk(p).
                b.texOffs(400, 192).addBox(-r, -r, 0f, 2f * r, 2f * r, 1f);
            }
            wurzel.addOrReplaceChild(BreakDanceLampen.prunk(p), b, prunkPose(stern));
        }
    }

    /** Die Kasse vor der Anlage, mit überstehendem Dach. */
    private static void kasse(PartDefinition wurzel) {
        float hx = 10f;
        float hz = 8f;
        float h = 28f;
        float boden = 24f;
        // The booth is 20 x 28 x 16. The roof overhangs by 2 on every side and sits 2 above the
        // booth.
        wurzel.addOrReplaceChild("kasse",
                CubeListBuilder.create().texOffs(0, 320).addBox(-hx, boden - h, -hz, 2f * hx, h, 2f * hz)
                // das Dach
                        .texOffs(72, 320).addBox(-hx - 2f, boden - h - 2f, -hz - 2f, 2f * hx + 4f, 2f, 2f * hz + 4f),
                PartPose.offset(0f, 0f, -92f));
    }

    /** Vier Treppen mit Podest, je eine an jeder Seite. */
    private static void treppe(PartDefinition wurzel) {
        float s = 84f; // halbe Treppenbreite
        float k = 76f; // halbe Podestbreite
        for (int seite = 0; seite < 4; seite++) {
            // One set of plates is turned by a multiple of 90 degrees per side. The stair edge
            // lies at z -84, and the landing sits 4 higher at z -76.
            wurzel.addOrReplaceChild("treppe_" + seite,
                    CubeListBuilder.create()
                            .texOffs(0, 368).addBox(-s, 20f, -s - 0.25f, 2f * s, 4f, 0.25f)
                            .texOffs(0, 376).addBox(-k, 16f, -k - 0.25f, 2f * k, 4f, 0.25f),
                    PartPose.rotation(0f, (float) (seite * Math.PI / 2), 0f));
        }
    }

    // ---- Animation --------------------------------------------------------

    static void drehen(ModelPart drehteil, ModelPart[] kreuze,
                       ModelPart[] gondeln, float winkel) {
        // All angles are negated, in step with the -a of the arms. Crosses turn relative to
        // drehteil, gondolas relative to their cross.
        drehteil.yRot = -winkel;
        float kreuz = (float) -BreakDanceGeometrie.kreuzDrehung(winkel);
        for (ModelPart k : kreuze) {
            k.yRot = kreuz;
        }
        for (int g = 0; g < gondeln.length; g++) {
            gondeln[g].yRot = (float) -BreakDanceGeometrie.gondelDrehung(g, winkel);
        }
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        // Runs before the rotations and fold steps below, so it does not overwrite them.
        super.setupAnim(state);
        drehen(drehteil, kreuze, gondeln, state.winkel);
        klappen(state.offen);
    }

    /**
     * Aufbau und Abbau in Abschnitten: zuerst Treppen und Kasse, dann
     * Fassade, Drehteil, Sterne und Kreuze, zuletzt die Gondeln.
     */
    private void klappen(float offen) {
        // The windows over offen overlap. Opening runs stairs and till (0.15-0.35), facade,
        // turning part, stars (0.55-0.80), crosses, and gondolas last. The star window is also
        // used by BreakDanceSchildModell.setupAnim.
        float gondelnAuf = Klappen.abschnitt(offen, 0.80f, 1.00f);
        for (ModelPart g : gondeln) {
            Klappen.einziehen(g, gondelnAuf);
        }
        float kreuzeAuf = Klappen.abschnitt(offen, 0.58f, 0.82f);
        for (ModelPart k : kreuze) {
            Klappen.zurMitte(k, kreuzeAuf);
        }
        Klappen.reihum(sterne, offen, 0.55f, 0.80f);
        Klappen.absenken(drehteil, Klappen.abschnitt(offen, 0.35f, 0.60f));
        Klappen.absenken(fassade, Klappen.abschnitt(offen, 0.20f, 0.50f));
        float rest = Klappen.abschnitt(offen, 0.15f, 0.35f);
        for (ModelPart u : unten) {
            Klappen.absenken(u, rest);
        }
    }
}
