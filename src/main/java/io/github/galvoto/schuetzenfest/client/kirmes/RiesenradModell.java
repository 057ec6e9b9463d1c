/*
 * Builds and animates one mesh that holds every Ferris wheel size side by side, each under its own
 * child named by name(g). createBodyLayer attaches frame, station and wheel beneath each size's
 * child, and the constructor looks those same names up again, so the two must stay in step.
 * setupAnim shows only the size whose ordinal equals state.groesse. It turns that size's wheel by
 * −state.winkel, turns each gondola back by +state.winkel and hands state.offen to klappen. Sizes
 * such as axle height, radius and station length come from RiesenradLampen, and every box samples
 * the one 512 × 512 texture through the offset constants.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradGroesse;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradLampen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Das Riesenrad in allen Größen. Alle Varianten liegen in EINEM Modell
 * und werden pro Frame per {@code visible} ein- oder ausgeblendet.
 *
 * <p>Jede Variante besteht aus Gestell, Bahnhof und dem drehenden Rad mit
 * Gondeln; Speichen, Kranz und Gondeln werden über den Öffnungsgrad
 * ausgeklappt.
 */
public class RiesenradModell extends EntityModel<FahrgeschaeftRenderState> {

    /**
     * The renderer bakes this layer to get the root that the constructor receives.
     */
    public static final ModelLayerLocation SCHICHT =
            new ModelLayerLocation(Schuetzenfest.id("riesenrad"), "main");

    // ── Textur: "textures/entity/kirmes/riesenrad.png" (512 × 512) ──
    // Reihe 0 ist die Fassade.
    static final int TEXTUR_BREITE = 512, TEXTUR_HOEHE = 512;

    /** Fassadenfeld: je Bahnhofstufe {@code FASSADE_ZEILEN} Zeilen tiefer. */
    static final int FASSADE_V = 0, FASSADE_ZEILEN = 35;
    /**
     * Each array is a {u, v} texture origin, read as [0] and [1] in the texOffs calls.
     */
    static final int[] KACHEL = {320, 0};
    static final int[] PORTAL = {424, 0};
    static final int[] KASSE = {320, 16};
    static final int[] KASSE_DACH = {372, 16};
    static final int[] KASSE_SCHILD = {432, 16};
    static final int[] SONNE = {320, 48};
    static final int[] TURMSTERN = {372, 48};
    static final int[] WIMPEL = {400, 48};
    static final int[] TURM = {432, 32};
    /**
     * Tallest tower in texture rows. bahnhof starts the tower at v = 32 + TURM_MAX − height, so
     * the end of its strip stays on the same row for every height; a height of 40 starts at v =
     * 48.
     */
    static final int TURM_MAX = 56;
    static final int[] TURMDACH = {456, 32}, TURMSPITZE = {456, 42};
    static final int[] NABENSTERN = {320, 74};

    /**
     * First row of the gondola textures; each of the four looks sits 32 rows below the previous
     * one.
     */
    static final int GONDEL_V = 144;
    /**
     * Material areas shared by many parts, often with a fixed offset added, such as STAHL[0] + 16
     * for the leg posts.
     */
    static final int[] GOLD = {0, 280}, ROT = {128, 280}, STAHL = {256, 280},
            DUNKEL = {256, 440};

    /**
     * A quarter turn in radians, used as yRot so that boxes built along X run along Z.
     */
    private static final float VIERTEL = (float) (Math.PI / 2.0);

    /** Beinlänge, ab der ein Holm in zwei Stücke geteilt wird. */
    static final float HOLM_STUECK = 150f;

    /** Alles, was eine Stufe einzeln schaltet. */
    private final Variante[] varianten = new Variante[RiesenradGroesse.values().length];

    /**
     * The parts of one size that setupAnim changes: the root for visibility and lowering, the
     * wheel for its turn, and the groups that klappen opens in stages.
     */
    private record Variante(ModelPart wurzel, ModelPart rad, ModelPart[] gondeln,
                            ModelPart[] kranz, ModelPart[] speichen) {
    }

    /**
     * For each size, fetches the parts named in createBodyLayer and stores them at the size's
     * ordinal. root must come from that layer, or getChild finds no child with the expected name.
     */
    public RiesenradModell(ModelPart root) {
        super(root);
        for (RiesenradGroesse g : RiesenradGroesse.values()) {
            ModelPart wurzel = root.getChild(name(g));
            ModelPart rad = wurzel.getChild("rad");
            ModelPart[] gondeln = new ModelPart[g.gondeln()];
            // Gondolas are collected in index order, the same order rad() uses to place them at
            // their angles.
            for (int i = 0; i < gondeln.length; i++) gondeln[i] = rad.getChild("gondel_" + i);
            varianten[g.ordinal()] = new Variante(wurzel, rad, gondeln, kranz(rad),
                    Klappen.reihe(rad, "speiche_", "speiche_g_", "nabenstern_"));
        }
    }

    /**
     * Verteilt den Öffnungsgrad auf Abschnitte: zuerst die Wurzel, dann die
     * Speichen, der Kranz und zuletzt die Gondeln.
     */
    private static void klappen(Variante v, float offen) {
        // Each group gets its own slice of offen: the root 0.15–0.45, spokes 0.45–0.65, rim
        // 0.60–0.82 and gondolas 0.80–1.00. With offen = 0.5 the value lies past the root's slice,
        // inside the spokes' slice and before the rim and gondola slices.
        float gondelnAuf = Klappen.abschnitt(offen, 0.80f, 1.00f);
        for (ModelPart gondel : v.gondeln()) Klappen.einziehen(gondel, gondelnAuf);
        Klappen.reihum(v.kranz(), offen, 0.60f, 0.82f);
        Klappen.reihum(v.speichen(), offen, 0.45f, 0.65f);
        Klappen.absenken(v.wurzel(), Klappen.abschnitt(offen, 0.15f, 0.45f));
    }

    /**
     * Die Kranzteile hintereinander: erst Felgen-, Innen- und Ringstücke,
     * dann die Querstreben.
     */
    private static ModelPart[] kranz(ModelPart rad) {
        // Felge, innen and ring parts come first, in the order Klappen.reihe returns them. Then
        // each a/b strut pair is added, counting n up until strebe_n_a is missing. n runs over
        // both sides, so 16 pieces per side give n = 0..31 and 64 strut parts.
        List<ModelPart> l = new ArrayList<>(List.of(Klappen.reihe(rad, "felge_", "innen_", "ring_")));
        for (int n = 0; rad.hasChild("strebe_" + n + "_a"); n++) {
            l.add(rad.getChild("strebe_" + n + "_a"));
            l.add(rad.getChild("strebe_" + n + "_b"));
        }
        return l.toArray(ModelPart[]::new);
    }

    /**
     * The createBodyLayer builder and the constructor both use this name. Locale.ROOT keeps the
     * lower-casing independent of the user's locale.
     */
    static String name(RiesenradGroesse g) {
        return "rad_" + g.name().toLowerCase(Locale.ROOT);
    }

    /** Zwei Felgenstücke je Gondel. */
    static int felgenStuecke(RiesenradGroesse g) {
        // With 8 gondolas each side of the rim has 16 pieces, and rad() adds one strut pair per
        // piece.
        return g.gondeln() * 2;
    }

    /**
     * Pose eines Beins: zwei links, zwei rechts der Achse, abwechselnd nach
     * vorn und hinten geneigt.
     */
    static PartPose beinPose(RiesenradGroesse g, int n) {
        // Legs 0 and 1 stand at x = −14 and legs 2 and 3 at x = 14. Even legs tilt −0.45 rad about
        // X and odd legs +0.45, and all of them hang from the axle height.
        float seite = n < 2 ? -14f : 14f;
        float neigung = (n % 2 == 0 ? -0.45F : 0.45F);
        return PartPose.offsetAndRotation(seite, RiesenradLampen.achseY(g), 0f, neigung, 0f, 0f);
    }

    /** Position einer Gondel auf dem Radumfang. */
    static PartPose gondelPose(RiesenradGroesse g, int i) {
        // The point at distance radius and angle b follows the (r cos b, −r sin b) layout used by
        // the rim pieces and the gondola spokes, so the spoke for gondola i ends at this point.
        float b = (float) FahrgeschaeftGeometrie.grundwinkel(i, g.gondeln());
        float radius = RiesenradLampen.radius(g);
        return PartPose.offset(0f, radius * (float) Math.cos(b), -radius * (float) Math.sin(b));
    }

    /**
     * Every size gets an empty root child, and its parts are attached beneath it, so hiding that
     * root hides the whole size.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();
        for (RiesenradGroesse g : RiesenradGroesse.values()) {
            PartDefinition eigene = wurzel.addOrReplaceChild(name(g), CubeListBuilder.create(), PartPose.ZERO);
            gestell(eigene, g);
            bahnhof(eigene, g);
            rad(eigene, g);
        }
        return LayerDefinition.create(netz, TEXTUR_BREITE, TEXTUR_HOEHE);
    }

    /** Gestell: Holme, Streben, Riegel, Lager und Wimpelmasten. */
    private static void gestell(PartDefinition wurzel, RiesenradGroesse g) {
        float achseY = RiesenradLampen.achseY(g);
        float laenge = RiesenradLampen.beinLaenge(g);

        // ── Die Beine: je zwei Holme mit Streben dazwischen ──
        float holm = 2f, feld = 6f;
        // Struts cross the 6-pixel field between two posts whose centres lie 2 × holm = 4 apart.
        // That gives a length of hypot(4, 6) ≈ 7.21 and a tilt of atan2(4, 6) ≈ 0.588 rad.
        float strebe = (float) Math.hypot(2f * holm, feld);
        float neigung = (float) Math.atan2(2f * holm, feld);
        for (int n = 0; n < 4; n++) {
            // Lange Holme werden in zwei gleich lange Stücke geteilt.
            CubeListBuilder holme = CubeListBuilder.create();
            // A leg of 200 is longer than HOLM_STUECK and becomes two boxes of 100, at y 0 and
            // 100; a leg of 120 stays one box. Each piece has posts at z −3..−1 and 1..3.
            int stuecke = laenge > HOLM_STUECK ? 2 : 1;
            float stueck = laenge / stuecke;
            for (int k = 0; k < stuecke; k++) {
                holme.texOffs(STAHL[0] + 16, STAHL[1]).addBox(-1f, k * stueck, -holm - 1f, 2f, stueck, 2f)
                        .texOffs(STAHL[0] + 16, STAHL[1]).addBox(-1f, k * stueck, holm - 1f, 2f, stueck, 2f);
            }
            // The leg's origin is the axle point from beinPose, so its boxes run downward from the
            // axle and its struts are placed in the leg's own tilted space.
            PartDefinition bein = wurzel.addOrReplaceChild("bein_" + n, holme, beinPose(g, n));
            // Streben alle sechs Pixel, abwechselnd geneigt.
            int felder = (int) ((laenge - 2f) / feld);
            for (int k = 0; k < felder; k++) {
                bein.addOrReplaceChild("strebe_" + k, CubeListBuilder.create()
                        .texOffs(STAHL[0] + 28, STAHL[1]).addBox(-0.5f, -strebe / 2f, -0.5f, 1f, strebe, 1f),
                        PartPose.offsetAndRotation(0f, 1f + (k + 0.5f) * feld, 0f,
                                k % 2 == 0 ? neigung : -neigung, 0f, 0f));
            }
        }

        // ── Riegel und Lager: einer links, einer rechts an der Achse ──
        // Der Riegel reicht bis an die um 0,45 geneigten Beine.
        double ueberBoden = 0.35f * g.achshoehe() * 8.0;
        // Bar height in model space: 0.35 × achshoehe, scaled by 8, above the ground line at 24.
        float riegelY = 24f - (float) ueberBoden;
        // A leg tilted 0.45 rad reaches z = d × tan(0.45) at a depth d below the axle, so the
        // bar's half length matches that reach; d = 40 gives about 19.3.
        float riegelHalb = (float) ((riegelY - achseY) * Math.tan(0.45f));
        float lagerX = 12.5f;
        float lagerB = 5f, lh = 3f;
        float mastX = lagerX + lagerB / 2f, mastOben = achseY - lh - 14f;
        CubeListBuilder lager = CubeListBuilder.create();
        for (int seite = -1; seite <= 1; seite += 2) {
            // The box is built along X and quarter-turned about Y, so it spans the front and back
            // legs at x = ±14.
            wurzel.addOrReplaceChild(seite < 0 ? "riegel_0" : "riegel_1",
                    CubeListBuilder.create().texOffs(STAHL[0] + 44, STAHL[1])
                            .addBox(-riegelHalb, -1f, -1f, 2f * riegelHalb, 2f, 2f),
                    PartPose.offsetAndRotation(seite * 14f, riegelY, 0f, 0f, VIERTEL, 0f));
            // Bearings span 12.5..17.5 on the right and −17.5..−12.5 on the left. The beam toward
            // the axle covers 9..13 or −13..−9. The mast at x = ±15 ends on top of the bearing at
            // achseY − lh.
            float x = seite < 0 ? -lagerX - lagerB : lagerX;
            float m = seite * mastX;
            lager.texOffs(DUNKEL[0], DUNKEL[1])
                            .addBox(x, achseY - lh, -lh, lagerB, 2f * lh, 2f * lh)
                            .texOffs(DUNKEL[0] + 24, DUNKEL[1]) // Tragbalken zur Achse
                            .addBox(seite < 0 ? -lagerX - 0.5f : (lagerX - 3.5f), achseY - 1f, -1f, lagerX - 8.5f, 2f, 2f)
                            .texOffs(STAHL[0] + 44, STAHL[1] + 10) // Mast
                            .addBox(m - 0.5f, mastOben, -0.5f, 1f, 14f, 1f)
                            .texOffs(WIMPEL[0], WIMPEL[1]) // Stoffbahn
                            .addBox(m - 0.5f, mastOben, 0.5f, 1f, 5f, 9f);
        }
        // The bearing, beam, mast and pennant boxes of both sides share one builder, which is
        // added once after the loop.
        wurzel.addOrReplaceChild("lager", lager, PartPose.ZERO);
    }

    /** Bahnhof mit Türmen, Portalen, Kasse, Fassade und Sternen. */
    private static void bahnhof(PartDefinition wurzel, RiesenradGroesse g) {
        float boden = 24f;
        float halb = RiesenradLampen.bahnhofHalb(g);
        float fx = 20f, kachel = 12f;
        // Bodenkacheln über die ganze Bahnhofslänge.
        CubeListBuilder b = CubeListBuilder.create();
        // Tiles of 12 start at −halb and continue while z < halb − 0.5. With halb = 30 that gives
        // five tiles covering −30..30, and the 0.5 stops a rounding remainder from adding one
        // more.
        for (float z = -halb; z < halb - 0.5f; z += kachel) {
            b.texOffs(KACHEL[0], KACHEL[1]).addBox(-fx, boden - 3f, z, 2f * fx, 3f, kachel);
        }
        // ── Die Türme: an beiden Enden links und rechts ──
        float tb = 6f;
        float th = RiesenradLampen.turmHoehe(g);
        int turmV = TURM[1] + TURM_MAX - (int) th;
        for (int ende = -1; ende <= 1; ende += 2) {
            // Each end has a tower on both sides at x = ±19.5, with the roof and then the spire
            // stacked on the shaft.
            float tz = RiesenradLampen.turmZ(g, ende);
            for (int seite = -1; seite <= 1; seite += 2) {
                float tx = seite * 19.5f;
                b.texOffs(TURM[0], turmV).addBox(tx - tb / 2f, boden - th, tz - tb / 2f, tb, th, tb)
                        .texOffs(TURMDACH[0], TURMDACH[1])
                        .addBox(tx - 4f, boden - th - 2f, tz - 4f, 8f, 2f, 8f)
                        .texOffs(TURMSPITZE[0], TURMSPITZE[1])
                        .addBox(tx - 2f, boden - th - 4f, tz - 2f, 4f, 2f, 4f);
            }
            // Ein Stirnportal an jedem Ende.
            float pz = ende < 0 ? -halb : halb - 1f;
            // The portal lies flush with each end: it starts at −halb, or at halb − 1 so that it
            // ends at halb.
            b.texOffs(PORTAL[0], PORTAL[1]).addBox(-17f, boden - 25f, pz, 34f, 8f, 1f);
        }
        // The ticket booth stands outside the +z end, at z halb + 3..halb + 15 and x 4..18. The
        // renderer's culling box uses the same 3, 12 and 1.
        float kx = 4f, kz = halb + 3f, kb = 14f, kt = 12f, kh = 20f;
        float dach = RiesenradLampen.kassenDachY();
        // The sign sits on the booth's outer face at z = kz + kt, six pixels above the roof.
        b.texOffs(KASSE[0], KASSE[1]).addBox(kx, boden - kh, kz, kb, kh, kt)
                .texOffs(KASSE_DACH[0], KASSE_DACH[1])
                .addBox(kx - 1f, dach, kz - 1f, kb + 2f, 2f, kt + 2f)
                .texOffs(KASSE_SCHILD[0], KASSE_SCHILD[1])
                .addBox(kx + 2f, dach - 6f, kz + kt, 10f, 6f, 1f);
        wurzel.addOrReplaceChild("bahnhof", b, PartPose.ZERO);

        float fh = RiesenradLampen.fassadeHalb(g);
        // Each station step uses its own facade strip 35 rows further down; step 2 starts at v =
        // 70.
        int fv = FASSADE_V + FASSADE_ZEILEN * RiesenradLampen.bahnhofStufe(g);
        float sonneR = 12f, sternR = 6f;
        for (int seite = 0; seite < 2; seite++) {
            float s = seite == 0 ? -1f : 1f;
            // The facades stand on the ground line at x = ±19.5 and are quarter-turned to run
            // along the station. Each sun sits at x = ±21, centred on the facade's top edge at
            // boden − 34.
            wurzel.addOrReplaceChild("fassade_" + seite,
                    CubeListBuilder.create().texOffs(0, fv).addBox(-fh, -34f, -0.5f, 2f * fh, 34f, 1f),
                    PartPose.offsetAndRotation(s * 19.5f, boden, 0f, 0f, VIERTEL, 0f));
            wurzel.addOrReplaceChild("sonne_" + seite,
                    CubeListBuilder.create().texOffs(SONNE[0], SONNE[1]).addBox(-sonneR, -sonneR, -0.5f, 2f * sonneR, 2f * sonneR, 1f),
                    PartPose.offsetAndRotation(s * (fx + 1f), boden - 34f, 0f, 0f, VIERTEL, 0f));
        }
        // Je Turm ein Stern längs und einer quer.
        for (int t = 0; t < 4; t++) {
            // Odd t take the right side and even t the left; t 0 and 1 use end −1, and t 2 and 3
            // use end +1. Each tower gets one star quarter-turned to face sideways and one facing
            // the ends.
            float s = t % 2 == 0 ? -1f : 1f;
            float tz = RiesenradLampen.turmZ(g, t < 2 ? -1 : 1);
            wurzel.addOrReplaceChild("turmstern_" + t,
                    CubeListBuilder.create().texOffs(TURMSTERN[0], TURMSTERN[1]).addBox(-sternR, -sternR, -0.5f, 2f * sternR, 2f * sternR, 1f),
                    PartPose.offsetAndRotation(s * 19.5f, RiesenradLampen.turmSternY(g), tz, 0f, VIERTEL, 0f));
            wurzel.addOrReplaceChild("turmstern_quer_" + t,
                    CubeListBuilder.create().texOffs(TURMSTERN[0], TURMSTERN[1]).addBox(-sternR, -sternR, -0.5f, 2f * sternR, 2f * sternR, 1f),
                    PartPose.offset(s * 19.5f, RiesenradLampen.turmSternY(g), tz));
        }
    }

    /** Das drehende Rad: Nabe, Kranz, Speichen, Nabensterne und Gondeln. */
    private static void rad(PartDefinition wurzel, RiesenradGroesse g) {
        // The wheel part sits at the axle height, so every child added below turns with its xRot.
        float radius = RiesenradLampen.radius(g);
        PartDefinition rad = wurzel.addOrReplaceChild("rad",
                CubeListBuilder.create().texOffs(ROT[0], ROT[1] + 50).addBox(-9f, -4f, -4f, 18f, 8f, 8f)
                        .texOffs(GOLD[0], GOLD[1] + 30).addBox(-11.5f, -2.5f, -2.5f, 23f, 5f, 5f),
                PartPose.offset(0f, RiesenradLampen.achseY(g), 0f));

        // ── Der Kranz: auf beiden Seiten Felge, Innenring, Stützring und Querstreben ──
        int stuecke = felgenStuecke(g);
        // The inner ring lies 6 inside the rim, and the support ring at 55 % of the radius.
        float innen = radius - 6f, ringR = radius * 0.55f;
        // Each piece is its share of the circumference, rounded up, plus an overlap. Radius 60
        // with 32 pieces gives ceil(11.78) + 2 = 14, so neighbouring pieces overlap.
        float aussenLaenge = (float) Math.ceil(2 * Math.PI * radius / stuecke) + 2f; // + Überlappung
        float innenLaenge = (float) Math.ceil(2 * Math.PI * innen / stuecke) + 1f;
        float ringLaenge = (float) Math.ceil(2 * Math.PI * ringR / stuecke) + 1f;
        // n counts across both sides to keep the names unique: 0..stuecke−1 on the first side,
        // stuecke..2·stuecke−1 on the second.
        int n = 0;
        for (float seite : new float[]{-8f, 8f}) {
            for (int k = 0; k < stuecke; k++) {
                // Rim and support ring pieces are centred at c = k·2π/stuecke, and inner ring
                // pieces halfway between, at m. Each piece is turned by the negated angle so its
                // length runs along its circle.
                float c = (float) (k * Math.PI * 2.0 / stuecke);
                float m = (float) ((k + 0.5) * Math.PI * 2.0 / stuecke);
                rad.addOrReplaceChild("felge_" + n,
                        CubeListBuilder.create().texOffs(GOLD[0], GOLD[1])
                                .addBox(-1f, -1f, -aussenLaenge / 2f, 2f, 2f, aussenLaenge),
                        PartPose.offsetAndRotation(seite, radius * (float) Math.cos(c), -radius * (float) Math.sin(c), -c, 0f, 0f));
                rad.addOrReplaceChild("innen_" + n,
                        CubeListBuilder.create().texOffs(ROT[0], ROT[1])
                                .addBox(-0.5f, -0.5f, -innenLaenge / 2f, 1f, 1f, innenLaenge),
                        PartPose.offsetAndRotation(seite, innen * (float) Math.cos(m), -innen * (float) Math.sin(m), -m, 0f, 0f));
                rad.addOrReplaceChild("ring_" + n,
                        CubeListBuilder.create().texOffs(ROT[0], ROT[1] + 30)
                                .addBox(-0.5f, -0.5f, -ringLaenge / 2f, 1f, 1f, ringLaenge),
                        PartPose.offsetAndRotation(seite, ringR * (float) Math.cos(c), -ringR * (float) Math.sin(c), -c, 0f, 0f));
                // Zickzack-Streben zwischen Felge und Innenring.
                strebe(rad, "strebe_" + n + "_a", seite, radius, c, innen, m);
                // Strut b runs from the inner ring at m back out to the rim at the next angle. For
                // the last k that angle is 2π, which closes the zigzag at piece 0.
                strebe(rad, "strebe_" + n + "_b", seite, innen, m, radius, (float) ((k + 1) * Math.PI * 2.0 / stuecke));
                n++;
            }
        }
        // ── Die Speichen: je Gondel eine zwischen den Gondeln und eine zur Gondel ──
        n = 0;
        for (float seite : new float[]{-8f, 8f}) {
            for (int k = 0; k < g.gondeln(); k++) {
                // speiche_ points to speichenWinkel at full radius. speiche_g_ points to the
                // gondola's angle, is one pixel shorter and is pulled in to x = ±7.52. A box along
                // +Y turned by −a points to (cos a, −sin a), which is where gondelPose puts the
                // gondola.
                float zwischen = RiesenradLampen.speichenWinkel(g, k);
                float zurGondel = (float) FahrgeschaeftGeometrie.grundwinkel(k, g.gondeln());
                rad.addOrReplaceChild("speiche_" + n,
                        CubeListBuilder.create().texOffs(STAHL[0] + 8, STAHL[1])
                                .addBox(-0.5f, 0f, -0.5f, 1f, radius, 1f),
                        PartPose.offsetAndRotation(seite, 0f, 0f, -zwischen, 0f, 0f));
                rad.addOrReplaceChild("speiche_g_" + n,
                        CubeListBuilder.create().texOffs(STAHL[0] + 8, STAHL[1])
                                .addBox(-0.5f, 0f, -0.5f, 1f, radius - 1f, 1f),
                        PartPose.offsetAndRotation(seite * 0.94f, 0f, 0f, -zurGondel, 0f, 0f));
                n++;
            }
        }
        // ── Der Nabenstern: an beiden Seiten der Nabe ──
        float sr = 20f;
        for (int seite = 0; seite < 2; seite++) {
            // The hub stars sit at x = ±10, quarter-turned to face along the axle.
            rad.addOrReplaceChild("nabenstern_" + seite,
                    CubeListBuilder.create().texOffs(NABENSTERN[0], NABENSTERN[1]).addBox(-sr, -sr, -0.5f, 2f * sr, 2f * sr, 1f),
                    PartPose.offsetAndRotation(seite == 0 ? -10f : 10f, 0f, 0f, 0f, VIERTEL, 0f));
        }

        // Gondeln: vier Texturvarianten im Wechsel.
        for (int i = 0; i < g.gondeln(); i++) {
            // Gives v = 144, 176, 208 and 240 for i % 4 = 0..3, then repeats.
            int v = GONDEL_V + (i % 4) * 32;
            // The origin is the hanging point on the rim. The bar spans y −1..1, and the roof runs
            // from −3.5 to −1 (height −1 − dach = 2.5), with knob and tip above it. The cabin
            // hangs below, down to the floor at 13..14.
            float dach = -3.5F;
            rad.addOrReplaceChild("gondel_" + i, CubeListBuilder.create()
                            .texOffs(0, v).addBox(-9f,  -1f, -1f, 18f,  2f,  2f)
                            .texOffs(40, v).addBox(-7f,   0f, -0.5f, 1f,  9f,  1f)
                            .texOffs(40, v).addBox( 6f,   0f, -0.5f, 1f,  9f,  1f)
                            .texOffs(48, v).addBox(-6f,  13f, -5f,  12f,  1f, 10f)
                            .texOffs(92, v).addBox(-6f,   9f, -5f,  12f,  4f,  1f)
                            .texOffs(92, v).addBox(-6f,   9f,  4f,  12f,  4f,  1f)
                            .texOffs(120, v).addBox(-7f,  9f, -5f,   1f,  4f, 10f)
                            .texOffs(120, v).addBox( 6f,  9f, -5f,   1f,  4f, 10f)
                            .texOffs(144, v).addBox(-6.5F, dach, -6f, 13f, -1f - dach, 12f)
                            .texOffs(196, v).addBox(-1f, dach - 2, -1f, 2f, 2f, 2f)
                            .texOffs(196, v + 6).addBox(-0.5f, dach - 4.5F, -0.5F, 1f, 2.5f, 1f),
                    gondelPose(g, i));
        }
    }

    /**
     * Eine Strebe als gedrehter Balken zwischen zwei Punkten der Y-Z-Ebene
     * (Radius, Winkel). Die Drehung um die X-Achse richtet den Quader so aus,
     * dass er genau die Strecke überspannt.
     */
    private static void strebe(PartDefinition rad, String name, float x,
                               float r1, float a1, float r2, float a2) {
        // Both ends use the rim layout (r cos a, −r sin a). The box is built along Y around its
        // origin, so placing it at the midpoint and turning it by atan2(dz, dy) lets it reach both
        // ends. From (10, 0) to (10, π/2) this gives a length of about 14.14 and an angle of
        // −3π/4.
        float y1 = r1 * (float) Math.cos(a1), z1 = -r1 * (float) Math.sin(a1);
        float y2 = r2 * (float) Math.cos(a2), z2 = -r2 * (float) Math.sin(a2);
        float laenge = (float) Math.hypot(y2 - y1, z2 - z1);
        float w = (float) Math.atan2(z2 - z1, y2 - y1);
        rad.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(STAHL[0], STAHL[1]).addBox(-0.5f, -laenge / 2f, -0.5f, 1f, laenge, 1f),
                PartPose.offsetAndRotation(x, (y1 + y2) / 2f, (z1 + z2) / 2f, w, 0f, 0f));
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        // Visibility is set on every size, so only the size equal to state.groesse renders; a
        // groesse that matches no ordinal shows none.
        super.setupAnim(state);
        for (int i = 0; i < varianten.length; i++) {
            Variante v = varianten[i];
            v.wurzel().visible = i == state.groesse;
            if (v.wurzel().visible) {
                v.rad().xRot = -state.winkel;
                // Die Gondeln drehen gegen das Rad und hängen so immer senkrecht.
                for (ModelPart gondel : v.gondeln()) gondel.xRot = state.winkel;
                // Only the visible size is unfolded; hidden sizes keep the pose they had before.
                klappen(v, state.offen);
            }
        }
    }
}
