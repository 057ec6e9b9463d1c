/*
 * Builds and animates a carriage model with two horses, where each ornament is baked as a separate
 * part: sixteen colour variants for each of sixteen places. createBodyLayer lays out all geometry
 * once, in block units that kasten and bei convert into model units. The constructor then looks up
 * the baked parts by the same names ("rad_i", "pferd_p", "bein_b", schmuckName) and stores them in
 * its arrays. Places listed in Kutschenschmuck.AM_PFERD hang under the matching horse and all
 * others hang under the root, so layer building and lookup must agree on that split. Each frame,
 * setupAnim turns wheels and legs while the carriage moves and shows only the chosen colour
 * variant per place.
 */
package io.github.galvoto.schuetzenfest.client.umzug;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.umzug.Kutschenschmuck;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** Königskutsche mit zwei Pferden; jedes Schmuckstück ist je Platz und Farbe ein eigenes Bauteil. */
public class KutscheModell extends EntityModel<KutscheRenderState> {

    /**
     * Key that the renderer passes to bakeLayer to obtain the root part handed to the constructor.
     */
    public static final ModelLayerLocation SCHICHT =
            new ModelLayerLocation(Schuetzenfest.id("koenigskutsche"), "main");

    /**
     * With the renderer's scale of 2, these 8 units per block become the usual 16 model units per
     * rendered block.
     */
    static final float PIXEL = 8F; // 1 Block

    /* Texturabschnitte (texOffs) – assets/schuetzenfest/textures/entity/umzug/koenigskutsche.png */
    private static final int[] LACK     = {0, 0};
    /**
     * Each pair is a texOffs {u, v} into the 256×256 texture declared in createBodyLayer; kasten
     * applies it before adding each box.
     */
    private static final int[] SAMT     = {128, 0};
    private static final int[] GOLD     = {0, 64};
    private static final int[] HOLZ     = {128, 64};
    private static final int[] SCHWARZ  = {0, 128};
    private static final int[] BUSCH    = {128, 128};
    private static final int[] GRUEN    = {192, 128};
    private static final int[] SCHIMMEL = {0, 192};
    private static final int[] GRAU     = {128, 192};

    /**
     * Wheels in the order of the naben table: 0 and 2 at x = +1.0, 1 and 3 at x = -1.0; all four
     * receive the same rotation.
     */
    private final ModelPart[] raeder = new ModelPart[4];
    /**
     * Indexed beine[horse][leg], with the leg index following the fuesse table, so legs 0 and 3,
     * and 1 and 2, form diagonal pairs.
     */
    private final ModelPart[][] beine = new ModelPart[2][4];
    /**
     * Kept so setupAnim can hide a horse; a hidden part also hides its children, here the legs and
     * the horse's ornaments.
     */
    private final ModelPart[] pferde = new ModelPart[2];
    // schmuck[Platz][Farbe] – am Wagen direkt, am Pferd im Kindteil dessen, "pferd_i"
    private final ModelPart[][] schmuck = new ModelPart[16][16];

    public KutscheModell(ModelPart root) {
        super(root);
        // These names must match those given in createBodyLayer, because getChild throws when a
        // name is absent.
        for (int i = 0; i < 4; i++) raeder[i] = root.getChild("rad_" + i);
        for (int p = 0; p < 2; p++) {
            ModelPart pferd = root.getChild("pferd_" + p);
            pferde[p] = pferd;
            for (int b = 0; b < 4; b++) beine[p][b] = pferd.getChild("bein_" + b);
        }
        // The parent starts as the root and switches to a horse when the place appears in that
        // horse's AM_PFERD list, so a place needs an AM_WAGEN entry exactly when it is in neither
        // list.
        for (int platz = 0; platz < 16; platz++) {
            ModelPart eltern = root;
            for (int p = 0; p < 2; p++) {
                for (int am : Kutschenschmuck.AM_PFERD[p]) {
                    if (am == platz) eltern = pferde[p];
                }
            }
            for (int f = 0; f < 16; f++) {
                schmuck[platz][f] = eltern.getChild(schmuckName(platz, f));
            }
        }
    }

    /**
     * Shared by layer building and lookup; place 3 with colour 7 gives "schmuck_3_7".
     */
    private static String schmuckName(int platz, int farbe) {
        return "schmuck_" + platz + "_" + farbe;
    }

    /** Die 16 Farbtönungen liegen als 4×4 gemalte Varianten im letzten Texturfeld. */
    private static int[] schmuckFarbe(int farbe) {
        // Picks a 16-pixel cell from column farbe % 4 and row farbe / 4; farbe 6 gives texOffs
        // (224, 208), and indices 0 to 15 stay inside the 256-pixel texture.
        return new int[]{192 + (farbe % 4) * 16, 192 + (farbe / 4) * 16};
    }

    // --- Bauteilformen; Koordinaten in Blöcken, y positiv = oben ---

    private static CubeListBuilder kasten(CubeListBuilder b, int[] farbe,
            double x1, double y1, double z1, double x2, double y2, double z2) {
        // Accepts two opposite corners in any order and converts them to addBox's origin-plus-size
        // form. y and z are negated because model y points down and the carriage front lies at
        // negative model z, so those axes start from the larger corner. For the Wanne, x
        // -0.90..0.90 gives origin -7.2 and width 14.4, and y 0.60..0.80 gives origin -6.4 and
        // height 1.6.
        return b.texOffs(farbe[0], farbe[1]).addBox(
                (float) (Math.min(x1, x2) * PIXEL), (float) (-Math.max(y1, y2) * PIXEL),
                (float) (-Math.max(z1, z2) * PIXEL), (float) (Math.abs(x2 - x1) * PIXEL),
                (float) (Math.abs(y2 - y1) * PIXEL), (float) (Math.abs(z2 - z1) * PIXEL));
    }

    /** Bauteil an einem Anker (x, Höhe, z in Blöcken). */
    private static PartPose bei(double x, double y, double z) {
        // Turns a block-unit anchor into an offset from the model origin: y = 24 - height*8 puts
        // height 0 at model y 24, where the wheels touch the ground, and z is negated as in
        // kasten. For example, bei(0.55, 0, 3.3) gives (4.4, 24, -26.4).
        return PartPose.offset((float) (x * PIXEL), (float) (24 - y * PIXEL), (float) (-z * PIXEL));
    }

    //@formatter:off
    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();

        // Wagenaufbau: Holzwanne mit Lackwänden, Samtbänke, Kutschbock
        CubeListBuilder w = CubeListBuilder.create();
        // The whole body is the single part "wagen", anchored at height 0, so these heights count
        // directly from the ground.
        kasten(w, HOLZ,       -0.90, 0.60, -1.65,  0.90, 0.80, 1.65);   // Wanne
        kasten(w, LACK,       -0.85, 0.80, -1.55, -0.75, 1.50, 1.00);   // Bordwand
        kasten(w, LACK,        0.75, 0.80, -1.55,  0.85, 1.50, 1.00);   // Bordwand
        kasten(w, LACK,       -0.85, 0.80, -1.55,  0.85, 1.50, -1.45);  // Querwand
        kasten(w, LACK,       -0.85, 0.80,  0.95,  0.85, 1.50, 1.05);   // Querwand
        kasten(w, LACK,       -0.75, 0.80, -1.45,  0.75, 0.95, 0.95);   // Boden
        kasten(w, GOLD,       -0.88, 1.50, -1.58, -0.72, 1.56, 1.08);   // Goldleiste
        kasten(w, GOLD,        0.72, 1.50, -1.58,  0.88, 1.56, 1.08);   // Goldleiste
        kasten(w, SAMT,       -0.75, 0.95, -1.40,  0.75, 1.20, -0.65);  // Sitzbank
        kasten(w, SAMT,       -0.75, 1.20, -1.45,  0.75, 2.05, -1.30);  // Rückwand Sitz
        kasten(w, GOLD,       -0.78, 2.05, -1.48,  0.78, 2.12, -1.27);  // goldener Rückenbogen
        kasten(w, SAMT,       -0.75, 0.95,  0.30,  0.75, 1.20,  0.90);  // Sitzbank
        kasten(w, SAMT,       -0.75, 1.20,  0.85,  0.75, 1.75,  0.95);  // Rückenlehne
        kasten(w, SCHWARZ,    -0.90, 1.55, -1.85,  0.90, 2.00, -1.50);
        kasten(w, SCHWARZ,    -0.90, 1.30, -1.90,  0.90, 1.55, -1.55);
        kasten(w, LACK,       -0.60, 0.80,  1.05,  0.60, 1.55,  1.60);  // Kutschbock
        kasten(w, SAMT,       -0.60, 1.55,  1.05,  0.60, 1.70,  1.55);  // Kissen
        kasten(w, HOLZ,       -0.60, 0.95,  1.60,  0.60, 1.05,  2.00);  // Holzbasis
        kasten(w, GOLD,       -0.08, 1.55,  1.58,  0.08, 1.75,  1.62);  // goldener Stab
        // Blumenschmuck: grüne Girlanden mit Knospen seitlich, kleiner Strauß auf der Basis
        for (int seite = -1; seite <= 1; seite += 2) {
            // seite takes the values -1 and +1, mirroring garland and buds onto both walls. The
            // five buds sit at z = -1.25, -0.75, -0.25, 0.25 and 0.75, using BUSCH for even b and
            // SCHIMMEL for odd b.
            kasten(w, GRUEN,     seite * 0.86, 1.30, -1.40, seite * 0.90, 1.42, 0.90);
            for (int b = 0; b < 5; b++) {
                double z = -1.25 + b * 0.5;
                kasten(w, b % 2 == 0 ? BUSCH : SCHIMMEL,
                        seite * 0.87, 1.27, z - 0.06, seite * 0.93, 1.39, z + 0.06);
            }
        }
        kasten(w, GRUEN,  -0.55, 1.35, 1.60,  0.55, 1.45, 1.64);         // Girlande quer
        kasten(w, BUSCH,  -0.30, 1.32, 1.62, -0.18, 1.44, 1.67);
        kasten(w, SCHIMMEL, -0.06, 1.32, 1.62, 0.06, 1.44, 1.67);
        kasten(w, BUSCH,   0.18, 1.32, 1.62,  0.30, 1.44, 1.67);
        // The pole runs from the front of the body out to z 4.30, past the horses anchored at z
        // 3.3.
        kasten(w, HOLZ,   -0.05, 0.72, 1.65,  0.05, 0.82, 4.30); // Deichsel
        kasten(w, SCHWARZ, 0.52, 1.15, 1.65,  0.58, 1.20, 2.60); // Deichselbügel
        kasten(w, SCHWARZ,-0.58, 1.15, 1.65, -0.52, 1.20, 2.60);
        wurzel.addOrReplaceChild("wagen", w, bei(0, 0, 0));

        // Schmuckstücke am Wagen – jedes Feld als eigenes Bauteil, die Sichtbarkeit
        // richtet sich in setupAnim nach der gewählten Farbe
        for (int platz = 0; platz < 16; platz++) {
            // A null entry adds no part to the root; the constructor then expects that place under
            // a horse.
            double[] o = AM_WAGEN[platz];
            if (o == null) continue;
            for (int f = 0; f < 16; f++) {
                // All sixteen colour variants share the same anchor; setupAnim makes at most one
                // of them visible.
                wurzel.addOrReplaceChild(schmuckName(platz, f),
                        schmuckStueck(platz, f), bei(o[0], o[1], o[2]));
            }
        }

        // Räder: Speichenkreuz, Speichenscheibe, Nabe
        double r = 0.6;
        // Hub x and z per wheel; each wheel is anchored at height r, so its boxes, centred on the
        // hub, span from the ground up to 1.2 blocks.
        double[][] naben = {{1.0, -1.2}, {-1.0, -1.2}, {1.0, 1.2}, {-1.0, 1.2}};
        for (int i = 0; i < 4; i++) {
            CubeListBuilder rad = CubeListBuilder.create();
            // The two crossed rectangles and the square approximate a disc in the y–z plane, so
            // rotating about x rolls the wheel.
            kasten(rad, HOLZ,    -0.06, -r,     -r * 0.4,  0.06,  r,     r * 0.4);  // Reifen quer
            kasten(rad, HOLZ,    -0.06, -r * 0.4, -r,     0.06,  r * 0.4, r);        // Reifen hoch
            kasten(rad, SCHWARZ, -0.05, -r * 0.72, -r * 0.72, 0.05, r * 0.72, r * 0.72); // Gitterspeichen
            kasten(rad, GOLD,    -0.12, -0.12, -0.12,  0.12,  0.12, 0.12);          // goldene Nabe
            wurzel.addOrReplaceChild("rad_" + i, rad, bei(naben[i][0], r, naben[i][1]));
        }

        // Zwei Schimmel vor der Deichsel
        for (int p = 0; p < 2; p++) {
            // Horse 0 stands at x 0.55 and horse 1 at -0.55, both centred at z 3.3 in front of the
            // body.
            double x = (p == 0) ? 0.55 : -0.55;
            CubeListBuilder pf = CubeListBuilder.create();
            kasten(pf, SCHIMMEL,-0.25, 1.00, -0.75,  0.25, 1.60,  0.75);      // Rumpf
            kasten(pf, SCHIMMEL,-0.14, 1.45,  0.55,  0.14, 2.10,  0.95);      // Hals
            kasten(pf, SCHIMMEL,-0.13, 1.85,  0.80,  0.13, 2.20,  1.35);      // Kopf
            kasten(pf, GRAU,    -0.05, 1.55,  0.50,  0.05, 2.20,  0.62);      // dunkle Mähne
            kasten(pf, GRAU,    -0.06, 1.00, -0.90,  0.06, 1.55, -0.75);      // Schweif
            kasten(pf, SCHWARZ, -0.18, 1.50,  0.75,  0.18, 1.95,  0.85);      // Geschirr am Hals
            kasten(pf, SCHWARZ, -0.27, 0.98, -0.10,  0.27, 1.62,  0.05);      // Gurt um den Rumpf
            kasten(pf, GOLD,    -0.14, 1.95,  1.20,  0.14, 2.00,  1.25);      // Kopfzier
            kasten(pf, BUSCH,   -0.05, 2.20,  0.85,  0.05, 2.55,  0.97);      // Federtupfer
            PartDefinition pferd = wurzel.addOrReplaceChild("pferd_" + p, pf, bei(x, 0, 3.3));

            // Pferdeschmuck als Kind des jeweiligen Pferdes (Bauteil ist dessen Ursprung)
            for (int i = 0; i < 2; i++) {
                // Each horse carries two places from AM_PFERD[p]; i selects the head spot (0) or
                // the neck spot (1) in AM_PFERD_ORT.
                int platz = Kutschenschmuck.AM_PFERD[p][i];
                double[] o = AM_PFERD_ORT[i];
                for (int f = 0; f < 16; f++) {
                    // These offsets are relative to the horse's own pose, so bei's 24 is not added
                    // again; the head spot {0, 2.25, 1.12} becomes (0, -18, -8.96).
                    pferd.addOrReplaceChild(schmuckName(platz, f), schmuckStueck(platz, f),
                            PartPose.offset((float) (o[0] * PIXEL), (float) (-o[1] * PIXEL),
                                    (float) (-o[2] * PIXEL)));
                }
            }

            // Leg x and z are relative to the horse: the front pair sits at +0.60, the rear pair
            // at -0.60.
            double[][] fuesse = {{0.15, 0.60}, {-0.15, 0.60}, {0.15, -0.60}, {-0.15, -0.60}};
            for (int b = 0; b < 4; b++) {
                CubeListBuilder bein = CubeListBuilder.create();
                kasten(bein, SCHIMMEL, -0.07, -0.85, -0.07,  0.07,  0.00,  0.07);
                kasten(bein, GRAU,     -0.08, -1.00, -0.08,  0.08, -0.85,  0.08); // dunkler Huf
                // The pivot sits 8 units (one block) above the horse origin. The leg boxes hang
                // from y 0 down 8 units, hoof included, to the ground, so xRot swings each leg
                // about its top.
                pferd.addOrReplaceChild("bein_" + b, bein,
                        PartPose.offset((float) (fuesse[b][0] * PIXEL), -8f, (float) (-fuesse[b][1] * PIXEL)));
            }
        }

        // The 256×256 size must match the texture for the texOffs above, including the colour
        // cells that reach u and v 255.
        return LayerDefinition.create(netz, 256, 256);
    }
    //@formatter:on

    /** Schmuckstück-Bauteil im Ursprung des jeweiligen Feldes. */
    private static CubeListBuilder schmuckStueck(int platz, int farbe) {
        int[] f = schmuckFarbe(farbe);
        CubeListBuilder b = CubeListBuilder.create();
        // Places 0 to 11 get a flower cluster of three crossed bars and a bud, places 12 to 15 get
        // a bow; every box of one piece uses the same colour cell.
        if (platz < 12) {
            kasten(b, f, -0.16, -0.06, -0.06,  0.16, 0.06, 0.06); // Blumenrispe
            kasten(b, f, -0.06, -0.06, -0.16,  0.06, 0.06, 0.16);
            kasten(b, f, -0.06, -0.16, -0.06,  0.06, 0.16, 0.06);
            kasten(b, f, -0.10, -0.10, -0.10,  0.10, 0.10, 0.10); // Knospe
        } else {
            // Schleife: zwei Flügel, Knoten und zwei herabhängende Bänder
            kasten(b, f, -0.24, -0.07, -0.03, -0.05, 0.09, 0.03);
            kasten(b,  f, 0.05, -0.07, -0.03,  0.24, 0.09, 0.03);
            kasten(b, f, -0.06, -0.06, -0.04,  0.06, 0.06, 0.04);
            kasten(b, f, -0.11, -0.45, -0.02, -0.05, -0.05, 0.02);
            kasten(b, f,  0.05, -0.40, -0.02,  0.11, -0.05, 0.02);
        }
        return b;
    }

    /** Schmuckorte am Pferd: Kopf und Hals. */
    private static final double[][] AM_PFERD_ORT = {{0, 2.25, 1.12}, {0, 2.08, 0.50}};

    /** Schmuckorte am Wagen je Platz in Blöcken; null = nicht am Wagen. */
    private static final double[][] AM_WAGEN = {
            {0.85, 1.62, -1.50},  {-0.85, 1.62, -1.50},
            {0.85, 1.62,  1.00},  {-0.85, 1.62,  1.00},
            {0.50, 2.08, -1.70},  {-0.50, 2.08, -1.70},
            {0.60, 2.20, -1.38},  {-0.60, 2.20, -1.38},
            {0.60, 1.80,  1.30},  {-0.60, 1.80,  1.30},
            null,                 null,
            {0, 1.85, -1.93},     {0.0, 1.62, 1.70},
            null,                 null
    };

    @Override
    public void setupAnim(KutscheRenderState state) {
        // The superclass call restores the baked poses, so the rotations below are set afresh each
        // frame rather than accumulating.
        super.setupAnim(state);
        // While the carriage stands, t is 0, which stops the wheels at angle 0 and also sets the
        // leg swing to 0.
        float t = state.faehrt ? state.ageInTicks : 0F; // Räder langsam rollen lassen
        // The angle is -t*0.10 radians, for example -2.0 at 20 ticks, so a full wheel turn takes
        // about 63 ticks.
        for (ModelPart rad : raeder) rad.xRot = -t * 0.10F;

        // Modellpferde ausblenden, soweit die Kutsche eigene Pferde hat
        for (int p = 0; p < pferde.length; p++) pferde[p].visible = p >= state.eigenePferde;

        // gewählte Farben zeigen
        Kutschenschmuck geschmueckt = Kutschenschmuck.lesen(state.schmuck);
        // The loop above hides horses from index 0 upward: eigenePferde 1 hides only horse 0, and
        // 2 or more hides both. Here exactly the variant equal to the chosen colour becomes
        // visible; a colour outside 0 to 15 leaves all sixteen variants of that place hidden.
        for (int platz = 0; platz < 16; platz++) {
            int farbe = geschmueckt.farbe(platz);
            for (int f = 0; f < 16; f++) schmuck[platz][f].visible = f == farbe;
        }

        // Beinpaare traben gegeneinander, sobald die Kutsche rollt.
        float schritt = state.faehrt ? Mth.sin(t * 0.35F) * 0.45F : 0F;
        // Legs 0 and 3 swing together, opposite to legs 1 and 2, by up to ±0.45 radians with a
        // period of about 18 ticks (2π/0.35).
        for (ModelPart[] pferd : beine) {
            pferd[0].xRot = schritt;
            pferd[3].xRot = schritt;
            pferd[1].xRot = -schritt;
            pferd[2].xRot = -schritt;
        }
    }
}
