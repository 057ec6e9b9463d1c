/*
 * Builds the mesh for a chain swing ride and poses it each frame from a FahrgeschaeftRenderState.
 * createBodyLayer splits the mesh into two top-level trees. "gestell" holds the fixed scenery. The
 * moving chain hub → neigung → krone carries the canopy, the lantern and 24 seat arms. The
 * constructor finds parts by the exact names that createBodyLayer gives them, so renaming a part
 * on one side breaks the lookup on the other. setupAnim must run in a set order: first bewegen
 * writes absolute values, then the chains swing, then klappen adds offsets to those values. Radii,
 * angles and fixed positions come from KettenkarussellLampen and the geometry classes rather than
 * local constants.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.KettenkarussellGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.KettenkarussellLampen;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The root part has exactly two direct children, "gestell" and "hub". Only hub and its descendants
 * move with the ride's state.
 */
public class KettenkarussellModell extends EntityModel<FahrgeschaeftRenderState> {

    /**
     * The renderer bakes this layer location into the ModelPart that the constructor receives.
     */
    public static final ModelLayerLocation SCHICHT =
            new ModelLayerLocation(Schuetzenfest.id("kettenkarussell"), "main");

    /** So viele Modell-Pixel wie ein Block. */
    private static final float JE_BLOCK = 8;

    /** Kettenlänge vom Ausleger bis zur Sitzfläche, in Pixeln. */
    private static final float KETTE = 20;

    /**
     * This radius is shared by the canopy skirt, the spoke length and the ring of edge stars.
     * Changing RAND_R moves all three together.
     */
    private static final float R = KettenkarussellLampen.RAND_R;

    private static final float HAUCH = 0.1F;

    // ── Texturregionen (512×512) ──────────────────────────────────────────
    //
    // Oberflächen, die gleich aussehen, tragen die gleiche Koordinate.

    // Podest
    static final int[] PODEST_AUSSEN = {0, 0};
    static final int[] PODEST_INNEN = {44, 0};

    // Mittelbau. Der Bild-Streifen hat vier Varianten nebeneinander, je 16 breit.
    static final int MITTELBAU_BILD_U = 84;
    /**
     * These three regions share u = 148 and are stacked 6 texels apart in v.
     */
    static final int[] MITTELBAU_SOCKEL = {148, 0};
    static final int[] MITTELBAU_GESIMS = {148, 6};
    static final int[] MITTELBAU_DECKEL = {148, 12};

    // Zaun
    static final int[] ZAUN_GITTER = {0, 16};
    static final int[] ZAUN_LAUF = {0, 24};
    static final int[] PFOSTEN = {44, 16};

    // Einfahrtsportal
    static final int[] TURM = {0, 28};
    static final int[] TURM_KAPPE = {24, 28};
    static final int[] BLENDE = {24, 40};
    static final int[] STERN_KLEIN = {56, 28};

    // Kassenhäuschen und Masten
    static final int[] STERN_GROSS = {56, 40};
    static final int[] KASSE = {80, 28};
    static final int[] KASSE_DACH = {128, 28};
    static final int[] KASSE_SCHILD = {128, 48};
    static final int[] MAST_STANGE = {192, 0};
    static final int[] MAST_FUSS = {156, 48};

    // Kronensäule, Lager, Behang und Dachfelder
    static final int[] SAEULE = {200, 0};
    static final int[] LAGER = {224, 0};
    static final int[] BEHANG = {264, 0};
    static final int[] LEISTE = {304, 0};
    /**
     * This array is indexed by roof ring and holds one {u, v} pair per ring. Its three entries
     * limit how many rings schirm can texture.
     */
    static final int[][] DACH = {{0, 72}, {80, 72}, {144, 72}};
    /** Versatz des zweiten Farbfelds je Dachring. */
    static final int[] DACH_ZWEITE = {40, 32, 24};

    // Laterne und Kuppel
    static final int[] LATERNE = {200, 72};
    static final int[] LATERNE_GESIMS = {224, 72};
    static final int[] GOLD = {240, 72};

    // Stahlteile und Kettenglieder
    static final int[] STAHL = {304, 72};
    static final int[] KETTENGLIEDER = {370, 72};

    /** V-Beginn der vier Sitzbezüge, je 16 hoch. */
    static final int SITZ_V = 112;

    /**
     * This field gets an absolute y from bewegen every frame, and klappen then adds to it. It
     * carries the column and bearing cubes, which move up and down with the crown but never tilt
     * or spin.
     */
    private final ModelPart hub;
    /**
     * Holds only the tilt angles, so the crown spins inside an already tilted frame.
     */
    private final ModelPart neigung;
    /**
     * Gets the spin angle. It is the parent of every part built in unterbau, schirm, laterne and
     * sitze.
     */
    private final ModelPart krone;
    /**
     * The length must equal the 24 arms that sitze creates. The constructor looks up one "kette"
     * per index, so a mismatch makes the lookup fail.
     */
    private final ModelPart[] ketten = new ModelPart[24];

    /**
     * The fixed scenery. klappen moves it down separately because hub is not its child.
     */
    private final ModelPart gestell;

    /**
     * Resolves the cached parts by name along the path that createBodyLayer builds: root → hub →
     * neigung → krone → arm_i → kette.
     */
    public KettenkarussellModell(ModelPart root) {
        super(root);
        this.gestell = root.getChild("gestell");
        this.hub = root.getChild("hub");
        this.neigung = hub.getChild("neigung");
        this.krone = neigung.getChild("krone");
        for (int i = 0; i < ketten.length; i++) {
            // Caches the child rather than the arm, because the arm holds the fixed position and
            // yaw while the chain part gets the swing angle.
            ketten[i] = krone.getChild("arm_" + i).getChild("kette");
        }
    }

    /**
     * Legt Hub, Neigung und Krone an und gibt Hub und Krone zurück.
     */
    static PartDefinition[] bewegteTeile(PartDefinition wurzel, CubeListBuilder hubTeile) {
        // The hub starts at kronenY(0), the same height that bewegen computes for schwung 0. The
        // cubes passed in sit directly on the hub, so they are not affected by the tilt or the
        // spin. The returned array is {hub, krone}; neigung can only be reached through getChild.
        PartDefinition hub = wurzel.addOrReplaceChild("hub", hubTeile,
                PartPose.offset(0, KettenkarussellLampen.kronenY(0), 0));
        PartDefinition neigung = hub.addOrReplaceChild("neigung", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition krone = neigung.addOrReplaceChild("krone", CubeListBuilder.create(), PartPose.ZERO);
        return new PartDefinition[] {hub, krone};
    }

    /** Setzt Höhe, Kipplage und Drehung der Krone aus dem Zustand. */
    static void bewegen(ModelPart hub, ModelPart neigung, ModelPart krone, FahrgeschaeftRenderState state) {
        // Assigned, not added, so each frame starts from a fresh height. This is why klappen can
        // use += without the offset piling up.
        hub.y = KettenkarussellLampen.kronenY(state.schwung);
        neigung.xRot = (float) KettenkarussellGeometrie.kippX(state.winkel, state.schwung);
        neigung.zRot = (float) KettenkarussellGeometrie.kippZ(state.winkel, state.schwung);
        // Negated to match the -angle convention that feld and the arms use when placing parts
        // around the axis.
        krone.yRot = -state.winkel;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();

        // An empty cube list; gestell serves only as the common parent of the scenery, so klappen
        // can lower all of it at once.
        PartDefinition gestell = wurzel.addOrReplaceChild("gestell", CubeListBuilder.create(), PartPose.ZERO);
        podest(gestell);
        mittelbau(gestell);
        zaun(gestell);
        portal(gestell);
        kasseUndMasten(gestell);

        // Column half-width. The box runs from x = -3 to 3, is 6 wide, and spans y = 2 to 26.
        float sh = 3;

        // Bearing half-width. The box is 10 × 4 × 10 and centred on the hub's origin, from y = -2
        // to 2.
        float lh = 5;

        PartDefinition[] teile = bewegteTeile(wurzel, CubeListBuilder.create()
                                                                     .texOffs(SAEULE[0], SAEULE[1])
                                                                     .addBox(-sh,
                                                                             2,
                                                                             -sh,
                                                                             2 * sh,
                                                                             24,
                                                                             2 * sh)
                                                                     .texOffs(LAGER[0], LAGER[1])
                                                                     .addBox(-lh,
                                                                             -2,
                                                                             -lh,
                                                                             2 * lh,
                                                                             4,
                                                                             2 * lh));
        // Index 1 is the crown, following the order that bewegteTeile returns.
        PartDefinition kr = teile[1];
        unterbau(kr);
        schirm(kr);
        laterne(kr);
        sitze(kr);

        // Must match the size of the texture sheet. Every texOffs region in this class lies inside
        // 512 × 512.
        return LayerDefinition.create(netz, 512, 512);
    }

    /** Hängt ein Teil an, um {@code -winkelWert} um die Hochachse gedreht. */
    private static void feld(PartDefinition eltern, String name, float winkelWert, CubeListBuilder boxen) {
        // The pivot is the parent's origin. A box built at z = -r therefore ends up on a circle of
        // radius r at angle winkelWert, which lets every ring element be written once in the same
        // local frame.
        eltern.addOrReplaceChild(name, boxen, PartPose.rotation(0, -winkelWert, 0));
    }

    private static float winkel(int k, int n) {
        // Delegates so that the model's divisions use the same angles as KettenkarussellLampen.
        return KettenkarussellLampen.teilWinkel(k, n);
    }

    /** Winkel in der Mitte zwischen zwei Teilungen. */
    private static float halbversetzt(int k, int n) {
        // Example: k = 0, n = 12 gives 0.5 · 2π / 12 = π/12, half a division past teilung 0.
        return (float) ((k + 0.5) * Math.PI * 2 / n);
    }

    /** Podest: zwei Bodenringe aus je 24 Feldern. */
    private static void podest(PartDefinition g) {
        // Two boxes per field. The outer one is 9 wide and spans z = -34 to -22 (depth ra - rm =
        // 12). The inner one is 6 wide and spans z = -22 to -10.
        int n = 24;

        float oben = 22;

        float ba = 9, bi = 6;

        float ra = 34, rm = 22, ri = 10;

        // Height is 24 - o, so the bottom stays at y = 24. For an odd t, o = 22.1 and the height
        // is 1.9.
        for (int t = 0; t < n; t++) {
            //  jedes zweite Feld minimal höher, damit sich die Nachbarflächen nicht überlagern
            float o = oben + (t % 2) * 0.1F;
            feld(g, "podest_" + t, winkel(t, n), CubeListBuilder.create()
                                                                .texOffs(PODEST_AUSSEN[0],
                                                                         PODEST_AUSSEN[1])
                                                                .addBox(-ba / 2,
                                                                        o,
                                                                        -ra,
                                                                        ba,
                                                                        24 - o,
                                                                        ra - rm)
                                                                .texOffs(PODEST_INNEN[0],
                                                                         PODEST_INNEN[1])
                                                                .addBox(-bi / 2,
                                                                        o,
                                                                        -rm,
                                                                        bi,
                                                                        24 - o,
                                                                        rm - ri));
        }
    }

    /** Mittelbau: zwölf Felder mit vier Bildern im Wechsel, Sockel, Gesims und Deckel. */
    private static void mittelbau(PartDefinition g) {
        // Each field stacks four boxes. A picture panel 6 wide spans y = 2 to 18 at z = -11. A
        // plinth spans 18 to 22 at z = -12. A cornice 3 high spans -1 to 2 at z = -13. A lid 1
        // thick spans z = -11 to -3 (depth gr - 5 = 8).
        int n = 12;

        float r = 11, f = 6;

        float feldOben = 2, sockel = 18, oben = -1;

        float sr = 12, sb = 7, gr = 13, gb = 7;

        for (int s = 0; s < n; s++) {
            //  jeder zweite Deckel minimal tiefer, damit sich die Nachbarflächen nicht überlagern
            float d = oben + (s % 2) * 0.1F;
            feld(g, "mittelbau_" + s, winkel(s, n), CubeListBuilder.create()
                                                                   .texOffs(MITTELBAU_BILD_U + 16 * (s % 4),
                                                                            0)
                                                                   .addBox(-f / 2,
                                                                           feldOben,
                                                                           -r,
                                                                           f,
                                                                           sockel - feldOben,
                                                                           1)
                                                                   .texOffs(MITTELBAU_SOCKEL[0],
                                                                            MITTELBAU_SOCKEL[1])
                                                                   .addBox(-sb / 2,
                                                                           sockel,
                                                                           -sr,
                                                                           sb,
                                                                           22 - sockel,
                                                                           1)
                                                                   .texOffs(MITTELBAU_GESIMS[0],
                                                                            MITTELBAU_GESIMS[1])
                                                                   .addBox(-gb / 2,
                                                                           oben,
                                                                           -gr,
                                                                           gb,
                                                                           feldOben - oben,
                                                                           2)
                                                                   .texOffs(MITTELBAU_DECKEL[0],
                                                                            MITTELBAU_DECKEL[1])
                                                                   .addBox(-gb / 2,
                                                                           d,
                                                                           -gr + 2,
                                                                           gb,
                                                                           1,
                                                                           gr - 5));
        }
    }

    /** Zaun aus 16 Feldern mit Pfosten; Feld 14 bleibt für das Portal frei. */
    private static void zaun(PartDefinition g) {
        // Each field is 19 wide, with its face at z = -48.5. The grille spans y = 17 to 23, and
        // one-texel rails run along y = 16 and y = 23.
        int n = 16;

        float r = 48;
        float f = 19;
        float lauf = 16, gitter = 17;

        for (int k = 0; k < n; k++) {
            // Skips only the field boxes. The post loop below still adds all 16 posts, including
            // the one at index 14.
            if (k == 14) {
                continue;
            }
            feld(g, "zaun_" + k, winkel(k, n), CubeListBuilder.create()
                                                              .texOffs(ZAUN_GITTER[0],
                                                                       ZAUN_GITTER[1])
                                                              .addBox(-f / 2,
                                                                      gitter,
                                                                      -r - 0.5F,
                                                                      f,
                                                                      23 - gitter,
                                                                      1)
                                                              .texOffs(ZAUN_LAUF[0],
                                                                       ZAUN_LAUF[1])
                                                              .addBox(-f / 2,
                                                                      lauf,
                                                                      -r - 0.5F,
                                                                      f,
                                                                      1,
                                                                      1)
                                                              .texOffs(ZAUN_LAUF[0],
                                                                       ZAUN_LAUF[1])
                                                              .addBox(-f / 2,
                                                                      23,
                                                                      -r - 0.5F,
                                                                      f,
                                                                      1,
                                                                      1));
        }

        // The posts share one child with PartPose.ZERO. KettenkarussellLampen.pfosten returns
        // gestell-space {x, z} positions, so these boxes are placed absolutely instead of being
        // turned by feld.
        CubeListBuilder pfosten = CubeListBuilder.create();
        float po = 14;
        for (int k = 0; k < n; k++) {
            float[] p = KettenkarussellLampen.pfosten(k);
            pfosten.texOffs(PFOSTEN[0], PFOSTEN[1])
                   .addBox(p[0] - 1, po, p[1] - 1, 2, 24 - po, 2);
        }
        g.addOrReplaceChild("pfosten", pfosten, PartPose.ZERO);
    }

    /** Einfahrt: zwei Türme mit Kappen und Sternen und die Blende dazwischen. */
    private static void portal(PartDefinition g) {
        // Two towers at x = ±9.5, each 5 wide, span y = -14 to 24. Each gets a cap 7 × 2 × 7 at y
        // = -16 to -14 and a small star 8 × 8 at y = -24 to -16.
        float tb = 5, oben = -14, halb = 9.5F;

        CubeListBuilder b = CubeListBuilder.create();
        for (int seite = -1; seite <= 1; seite += 2) {
            float x = seite * halb;
            b.texOffs(TURM[0], TURM[1])
             .addBox(x - tb / 2,
                     oben,
                     -tb / 2,
                     tb,
                     24 - oben,
                     tb)
             .texOffs(TURM_KAPPE[0], TURM_KAPPE[1])
             .addBox(x - tb / 2 - 1, oben - 2, -tb / 2 - 1, tb + 2, 2, tb + 2)
             .texOffs(STERN_KLEIN[0], STERN_KLEIN[1])
             .addBox(x - 4, oben - 10, -0.5F, 8, 8, 1);
        }
        // The panel between the towers is 14 wide and spans y = -12 to -2 (height -2 - bo = 10).
        // It hangs below the tower caps.
        float h = 7, bo = -12;
        b.texOffs(BLENDE[0], BLENDE[1])
         .addBox(-h, bo, -0.5F, 2 * h, -2 - bo, 1);

        // The boxes above are built in a local frame where x runs across the gate. This pose moves
        // that frame to portalPunkt(0, 0) and turns it by -portalWinkel() about the vertical axis.
        float w = KettenkarussellLampen.portalWinkel();
        float[] m = KettenkarussellLampen.portalPunkt(0, 0);
        g.addOrReplaceChild("portal", b, PartPose.offsetAndRotation(m[0], 0, m[1],
                                                                    0, -w, 0));
    }

    /** Kassenhäuschen und die Masten. */
    private static void kasseUndMasten(PartDefinition g) {
        // The booth centre is fixed at (43, -43). The booth is 12 × 18 × 12 from y = 6 to 24. Its
        // roof is 16 wide and spans y = 4 to 6. A 12 × 6 sign sits above the roof at y = -2 to 4.
        float x = 43, z = -43;

        float h = 6, oben = 6;
        CubeListBuilder b = CubeListBuilder.create()
                                           .texOffs(KASSE[0], KASSE[1])
                                           .addBox(x - h,
                                                   oben,
                                                   z - h,
                                                   2 * h,
                                                   24 - oben,
                                                   2 * h)
                                           .texOffs(KASSE_DACH[0], KASSE_DACH[1])
                                           .addBox(x - h - 2,
                                                   oben - 2,
                                                   z - h - 2,
                                                   2 * h + 4,
                                                   2,
                                                   2 * h + 4)
                                           .texOffs(KASSE_SCHILD[0], KASSE_SCHILD[1])
                                           .addBox(x - h, oben - 8, z - 0.5F, 2 * h, 6, 1);

        // For each {x, z} entry in MASTEN, this builds a pole 2 × 2 from y = -36 to 24 (60 tall),
        // a foot 6 × 3 × 6 at y = 21 to 24, and a large star 10 × 10 at y = -46 to -36. All of
        // these use absolute coordinates inside the same "kasse" child.
        float mo = -36;
        for (float[] m : KettenkarussellLampen.MASTEN) {
            b.texOffs(MAST_STANGE[0], MAST_STANGE[1])
                                             .addBox(m[0] - 1,
                                                     mo,
                                                     m[1] - 1,
                                                     2,
                                                     24 - mo,
                                                     2)
                                             .texOffs(MAST_FUSS[0], MAST_FUSS[1])
                                             .addBox(m[0] - 3, 21, m[1] - 3, 6, 3, 6)
                                             .texOffs(STERN_GROSS[0],
                                                      STERN_GROSS[1])
                                             .addBox(m[0] - 5,
                                                     mo - 10,
                                                     m[1] - 0.5F,
                                                     10,
                                                     10,
                                                     1);
        }
        g.addOrReplaceChild("kasse", b, PartPose.ZERO);
    }

    /** Unterbau der Krone: Kronensäule, zwölf Speichen und der 24-teilige Doppelring. */
    private static void unterbau(PartDefinition kr) {
        // The crown column is 10 × 19 × 10 and spans y = -21 to -2, just above the hub's bearing.
        kr.addOrReplaceChild("kronensaeule", CubeListBuilder.create()
                                                            .texOffs(STAHL[0], STAHL[1])
                                                            .addBox(-5, -21, -5, 10, 19, 10),
                             PartPose.ZERO);

        // ── zwölf Speichen ────────────────────────────────────────────────
        for (int s = 0; s < 12; s++) {
            // Each spoke runs from z = -R to -5 (depth R - 5) at y = -2 to 0. It starts at the
            // crown column's face, which lies at ±5.
            feld(kr, "speiche_" + s, KettenkarussellLampen.speichenWinkel(s),
                 CubeListBuilder.create()
                                .texOffs(STAHL[0], STAHL[1])
                                .addBox(-1, -2, -R, 2, 2, R - 5));
        }

        // ── der 24-teilige Doppelring ─────────────────────────────────────
        float ra = 26, ri = 18;
        int n = 24;
        // Each of the 24 segments holds two flat bars at y = -1 to 0. The outer bar is 7 wide at z
        // = -27 to -25. The inner bar is 5 wide at z = -19 to -17.
        for (int t = 0; t < n; t++) {
            feld(kr, "ring_" + t, winkel(t, n), CubeListBuilder.create()
                                                               .texOffs(STAHL[0],
                                                                        STAHL[1])
                                                               .addBox(-3.5F,
                                                                       -1,
                                                                       -ra - 1,
                                                                       7,
                                                                       1,
                                                                       2)
                                                               .texOffs(STAHL[0],
                                                                        STAHL[1])
                                                               .addBox(-2.5F,
                                                                       -1,
                                                                       -ri - 1,
                                                                       5,
                                                                       1,
                                                                       2));
        }
    }

    /** Der Schirm: rundumlaufender Behang mit Leiste, die Dachringe und zwölf Sterne am Rand. */
    private static void schirm(PartDefinition kr) {
        // The skirt spans y = -8 to 1 at the rim radius R. Its trim strip is one texel higher, at
        // y = -9, and reaches one texel outward.
        int n = 24;
        float bo = -8, bu = 1;
        for (int t = 0; t < n; t++) {
            float b = winkel(t, n);
            feld(kr, "behang_" + t, b, CubeListBuilder.create()
                                                      .texOffs(BEHANG[0] + 20 * (t % 2),
                                                               BEHANG[1])
                                                      .addBox(-4,
                                                              bo,
                                                              -R,
                                                              8,
                                                              bu - bo,
                                                              1)
                                                      .texOffs(LEISTE[0], LEISTE[1])
                                                      .addBox(-4.5F,
                                                              bo - 1,
                                                              -R - 1,
                                                              9,
                                                              1,
                                                              2));
        }

        // One fixed pitch about the panel's x axis, shared by every roof panel on every ring.
        float rho = (float) Math.atan(0.5580357313156128);
        // DACH and DACH_ZWEITE each hold three entries and are indexed by ring, so DACH_LAENGE
        // must not have more than three entries.
        for (int ring = 0; ring < KettenkarussellLampen.DACH_LAENGE.length; ring++) {
            float r = KettenkarussellLampen.dachRadius(ring);
            float y = KettenkarussellLampen.dachHoehe(r);
            float w = KettenkarussellLampen.DACH_BREITE[ring], l = KettenkarussellLampen.DACH_LAENGE[ring];
            for (int t = 0; t < n; t++) {
                float b = winkel(t, n);
                // The panel's pivot sits on the ring's radius at dachHoehe(r). The box starts at
                // that pivot and reaches l along its own z axis, so the pitch tilts the panel
                // about the ring's edge rather than its middle.
                float[] p = KettenkarussellLampen.aussen(b, r, 0);
                // Odd t take the second colour field. For example, ring 1, t = 3 gives u = 80 + 32
                // = 112.
                int u = DACH[ring][0] + (t % 2) * DACH_ZWEITE[ring];
                kr.addOrReplaceChild("dach_" + ring + "_" + t, CubeListBuilder.create()
                                                                              .texOffs(u, DACH[ring][1])
                                                                              .addBox(-w / 2, 0, 0, w, 1, l),
                                               PartPose.offsetAndRotation(p[0], y, p[1],
                                                                          rho, -b, 0));
            }
        }

        // Twelve stars, each 8 × 8 and centred at y = -13. They sit at radius R + 0.5, half a
        // texel outside the skirt's outer face at R.
        int sterne = 12;

        float sr = 4;

        for (int s = 0; s < sterne; s++) {
            float b = winkel(s, sterne);
            float[] p = KettenkarussellLampen.aussen(b, R + 0.5F, 0);
            kr.addOrReplaceChild("stern_" + s, CubeListBuilder.create()
                                                              .texOffs(STERN_KLEIN[0],
                                                                       STERN_KLEIN[1])
                                                              .addBox(-sr,
                                                                      -sr,
                                                                      -0.5F,
                                                                      2 * sr,
                                                                      2 * sr,
                                                                      1),
                                            PartPose.offsetAndRotation(p[0], -13, p[1],
                                                                       0, -b, 0));
        }
    }

    /** Laterne mit zwölf Feldern, gestufter Kuppel und Spitzenstern. */
    private static void laterne(PartDefinition kr) {
        // Twelve panels at radius 9. Each is 5 wide and spans y = -29 to -20. A cornice 6 × 1 × 2
        // sits above each panel at y = -30 to -29.
        int n = 12;

        float r = 9, f = 5, oben = -29;
        for (int s = 0; s < n; s++) {
            feld(kr, "laterne_" + s, winkel(s, n), CubeListBuilder.create()
                                                                  .texOffs(LATERNE[0] + 12 * (s % 2),
                                                                           LATERNE[1])
                                                                  .addBox(-f / 2,
                                                                          oben,
                                                                          -r,
                                                                          f,
                                                                          9,
                                                                          1)
                                                                  .texOffs(LATERNE_GESIMS[0],
                                                                           LATERNE_GESIMS[1])
                                                                  .addBox(-3,
                                                                          oben - 1,
                                                                          -r - 1.5F,
                                                                          6,
                                                                          1,
                                                                          2));
        }

        //  fünf Kuppelstufen, zweimal gelegt und um 45° gegeneinander gedreht
        float[][] stufen = {{8, 2}, {6.5F, 2}, {5, 2}, {3, 1}, {1.5F, 1}};
        // Each layer starts at y = -30 and stacks upward: {8, 2} gives a 16-wide box at -32 to
        // -30, and the last step reaches -38. The second layer is 0.25 narrower per side and
        // raised 0.1. Rotated 45°, its corners stick out between those of the first layer, and the
        // two layers share no faces.
        for (int seite = 0; seite < 2; seite++) {
            CubeListBuilder k = CubeListBuilder.create();
            float y = -30;
            for (float[] st : stufen) {
                float h = st[0] - seite * 0.25F;
                y -= st[1];
                k.texOffs(GOLD[0], GOLD[1])
                 .addBox(-h, y + seite * 0.1F, -h, 2 * h, st[1], 2 * h);
            }
            // Only the first layer gets the spike, a 1 × 6 × 1 rod from y = -44 to -38 that tops
            // the dome.
            if (seite == 0) {
                k.texOffs(GOLD[0], GOLD[1])
                 .addBox(-0.5F, -44, -0.5F, 1, 6, 1);
            }
            kr.addOrReplaceChild("kuppel_" + seite, k,
                                 PartPose.rotation(0, (float) (seite * Math.PI / 4), 0));
        }

        float sr = 5;
        // Two crossed 10 × 10 stars, turned 0 and 90°, centred at y = -49. Their lower edge at -44
        // meets the top of the spike.
        for (int seite = 0; seite < 2; seite++) {
            kr.addOrReplaceChild("spitzenstern_" + seite, CubeListBuilder.create()
                                                                         .texOffs(STERN_GROSS[0],
                                                                                  STERN_GROSS[1])
                                                                         .addBox(-sr,
                                                                                 -sr,
                                                                                 -0.5F,
                                                                                 2 * sr,
                                                                                 2 * sr,
                                                                                 1),
                                                 PartPose.offsetAndRotation(0, -49, 0,
                                                                            0, (float) (seite * Math.PI / 2), 0));
        }
    }

    /** Die 24 Sitze an ihren Ketten; vier Bezüge wechseln sich ab. */
    private static void sitze(PartDefinition kr) {
        // Each arm is an empty part at radius aufhaengung(i) blocks times JE_BLOCK. For example, 3
        // blocks gives 24 pixels. The angle comes from FahrgeschaeftGeometrie.grundwinkel, not
        // from winkel.
        for (int i = 0; i < 24; i++) {
            float b = (float) FahrgeschaeftGeometrie.grundwinkel(i, 24);
            float r = (float) (KettenkarussellGeometrie.aufhaengung(i) * JE_BLOCK);
            float[] p = KettenkarussellLampen.aussen(b, r, 0);
            PartDefinition arm = kr.addOrReplaceChild("arm_" + i, CubeListBuilder.create(),
                                                      PartPose.offsetAndRotation(p[0], 0, p[1],
                                                                                 0, -b, 0));
            // Rotates through the four seat covers. For example, i = 6 gives 112 + 2 · 16 = 144.
            int band = SITZ_V + (i % 4) * 16;
            // The chain part's pivot is the arm's origin at the top of the chains, so setting xRot
            // on it swings the chains, the seat and its fittings as one piece about the suspension
            // point.
            arm.addOrReplaceChild("kette", CubeListBuilder.create()
                                                          //  die beiden Ketten
                                                          .texOffs(KETTENGLIEDER[0],
                                                                   KETTENGLIEDER[1])
                                                          .addBox(-2.75F, 0, -0.25F, 0.5F,
                                                                  KETTE, 0.5F)
                                                          .texOffs(KETTENGLIEDER[0],
                                                                   KETTENGLIEDER[1])
                                                          .addBox(2.25F, 0, -0.25F, 0.5F,
                                                                  KETTE, 0.5F)
                                                          //  Sitzfläche, Lehne und Seitenteile
                                                          .texOffs(0, band)
                                                          .addBox(-3, KETTE, -2.5F, 6, 1,
                                                                  5)
                                                          .texOffs(24, band)
                                                          .addBox(-3, 15, 2, 6, 5, 1)
                                                          .texOffs(40, band)
                                                          .addBox(-3.5F, 18, -2.5F, 0.5F, 3,
                                                                  5.5F)
                                                          .texOffs(40, band)
                                                          .addBox(3, 18, -2.5F, 0.5F, 3,
                                                                  5.5F)
                                                          //  Stahlstange und Bügelpfosten
                                                          .texOffs(STAHL[0], STAHL[1])
                                                          .addBox(-2.75F, 17, -3, 5.5F, 0.5F,
                                                                  0.5F)
                                                          .texOffs(STAHL[0], STAHL[1])
                                                          .addBox(-2, KETTE + 1, -3, 0.5F, 3,
                                                                  0.5F)
                                                          .texOffs(STAHL[0], STAHL[1])
                                                          .addBox(1.5F, KETTE + 1, -3, 0.5F, 3,
                                                                  0.5F)
                                                          .texOffs(STAHL[0], STAHL[1])
                                                          .addBox(-2.5F, 24, -3.5F, 5, 0.5F,
                                                                  1),
                           PartPose.ZERO);
        }
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        // The base call resets every part to its baked pose. This is why the chain angles below
        // are assigned rather than adjusted.
        super.setupAnim(state);
        bewegen(hub, neigung, krone, state);
        // One swing angle comes from schwung alone and is applied to all 24 chains, so every seat
        // leans by the same amount.
        float ausschlag = (float) KettenkarussellGeometrie.ausschlag(state.schwung);
        for (ModelPart kette : ketten) {
            kette.xRot = -ausschlag;
        }
        // Must come after bewegen, because klappen adds to the hub.y that bewegen has just
        // assigned.
        klappen(state.offen);
    }

    private void klappen(float offen) {
        //  Sitze, Krone und Gerüst folgen in getrennten Abschnitten von offen
        float sitze = Klappen.abschnitt(offen, 0.7F, 1.0F);

        for (ModelPart kette : ketten) {
            Klappen.einziehen(kette, sitze);
        }

        // How far the hub must drop for the crown to sit at y = -3. For example, kronenY(0) = -20
        // gives 17. The max keeps it at 0 once the crown is already that low.
        float tief = Math.max(0, -3 - KettenkarussellLampen.kronenY(0));
        // When abschnitt returns 0, the hub shifts by the full tief. When it returns 1, the (1 -
        // x) factor removes the shift entirely.
        hub.y += (1 - Klappen.abschnitt(offen, 0.35F, 0.7F)) * tief;

        float rest = Klappen.abschnitt(offen, 0.15F, 0.4F);
        Klappen.absenken(gestell, rest);
        // Lowered separately because hub is a sibling of gestell, not its child.
        Klappen.absenken(hub, rest);
    }

}
