/*
 * Builds the taxi model from hand-placed boxes. createBodyLayer turns box corners given in blocks
 * into model-space cubes through q, beide and bei. It puts the body, interior and hood flags into
 * one part "wagen", the roof sign into "schild" and each wheel into its own part "rad_0" to
 * "rad_3". The constructor looks the wheel parts up by those names in the baked root, and
 * setupAnim turns them each frame using the distance stored in TaxiRenderState. The coordinates
 * reach world scale only after TaxiRenderer scales the model by two.
 */
package io.github.galvoto.schuetzenfest.client.taxi;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Das Modell des Taxis, komplett per Hand aus Quadern gebaut.
 *
 * <p>Alle Maße stehen in Blöcken; ein Block entspricht 8 Modell-Pixeln.
 */
public class TaxiModell extends EntityModel<TaxiRenderState> {

    /**
     * TaxiRenderer bakes the model from this layer key, so the definition from createBodyLayer
     * must be available under it.
     */
    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("taxi"), "main");

    /**
     * At the usual sixteen pixels per block, eight model pixels are half a block; TaxiRenderer's
     * scale of 2 turns one unit here into one world block.
     */
    static final float PIXEL = 8f;

    // (u, v) der Farbfelder in der 256er-Textur.
    private static final int[] LACK = {0, 0};
    /**
     * These offsets are texture coordinates handed to texOffs, and they only fit while
     * LayerDefinition.create keeps the 256 by 256 texture size.
     */
    private static final int[] SCHWARZ = {128, 0};
    private static final int[] CHROM = {0, 64};
    private static final int[] POLSTER = {128, 64};
    private static final int[] ORANGE = {0, 128};
    private static final int[] KARO = {64, 128};
    private static final int[] ROT = {128, 128};
    private static final int[] WEISS = {192, 128};
    private static final int[] GELB = {0, 192};
    private static final int[] GRUEN = {64, 192};
    private static final int[] SCHILD = {128, 192};
    private static final int[] KENNZEICHEN = {144, 200};
    private static final int[] TAXAMETER = {160, 200};
    private static final int[] DUNKEL = {192, 192};

    /**
     * The constructor fills this in index order matching rad_0 to rad_3, and setupAnim reads it.
     */
    private final ModelPart[] raeder = new ModelPart[4];

    public TaxiModell(final ModelPart root) {
        super(root);
        for (int i = 0; i < 4; i++) {
            // These names must match the rad_ parts created in createBodyLayer.
            this.raeder[i] = root.getChild("rad_" + i);
        }
    }

    /**
     * Ein Quader zwischen zwei Ecken in Blöcken; Y und Z werden für das
     * Modell-Koordinatensystem umgedreht.
     */
    private static CubeListBuilder q(final CubeListBuilder b, final int[] farbe,
                                     final double x1, final double y1, final double z1,
                                     final double x2, final double y2, final double z2) {
        // Because the corners pass through min, max and abs, callers can give them in any order,
        // which the mirrored and negative-x calls rely on. The origin takes the lowest x and the
        // negated highest y and z, since model y points down and the front (+z) maps to model -z.
        // For example, q(-0.85, 0.06, -2.1, 0.85, 0.30, 2.1) gives origin (-6.8, -2.4, -16.8) and
        // size (13.6, 1.92, 33.6).
        return b.texOffs(farbe[0], farbe[1])
                .addBox((float) (Math.min(x1, x2) * PIXEL), (float) (-Math.max(y1, y2) * PIXEL),
                        (float) (-Math.max(z1, z2) * PIXEL),
                        (float) (Math.abs(x2 - x1) * PIXEL), (float) (Math.abs(y2 - y1) * PIXEL),
                        (float) (Math.abs(z2 - z1) * PIXEL));
    }

    /** Spiegelbildliche Paare (x, -x). */
    private static void beide(final CubeListBuilder b, final int[] farbe,
                              final double x1, final double y1, final double z1,
                              final double x2, final double y2, final double z2) {
        // Only x is negated while y and z stay, so a box at x 0.86 to 0.93 gets a twin at -0.93 to
        // -0.86.
        q(b, farbe, x1, y1, z1, x2, y2, z2);
        q(b, farbe, -x1, y1, z1, -x2, y2, z2);
    }

    private static PartPose bei(final double x, final double y, final double z) {
        // For the pivot, y = 0 blocks becomes 24 pixels, the ground line of entity models, so
        // wagen at bei(0, 0, 0) stands on the ground. The sign at 1.72 blocks lands at 24 - 13.76
        // = 10.24.
        return PartPose.offset((float) (x * PIXEL), (float) (24 - y * PIXEL), (float) (-z * PIXEL));
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition netz = new MeshDefinition();
        final PartDefinition wurzel = netz.getRoot();

        // The wheel hub table further down repeats these 1.4 literals, so a change to the axles
        // has to be made in both places.
        final double vorn = 1.4;    // Achse vorn
        final double hinten = -1.4; // Achse hinten

        // ─── Der Wagen ────────────────────────────────────────────────────────
        final CubeListBuilder w = CubeListBuilder.create();

        // Unterboden, Schweller und Karosserie.
        q(w, SCHWARZ, -0.85, 0.06, -2.1, 0.85, 0.30, 2.1);
        beide(w, SCHWARZ, 0.86, 0.20, -0.98, 0.93, 0.34, 0.98);
        q(w, LACK, -0.90, 0.30, -2.20, 0.90, 0.92, 2.20);
        // Front- und Heckschürze, Motorhaube und Kofferraumdeckel.
        q(w, LACK, -0.86, 0.36, 2.20, 0.86, 0.90, 2.27);
        q(w, LACK, -0.86, 0.36, -2.27, 0.86, 0.92, -2.20);
        q(w, LACK, -0.88, 0.92, 1.00, 0.88, 0.97, 2.15);
        q(w, LACK, -0.60, 0.97, 1.05, 0.60, 0.99, 2.05);
        q(w, LACK, -0.88, 0.92, -2.15, 0.88, 1.02, -1.45);
        q(w, SCHWARZ, -0.72, 1.02, -2.17, 0.72, 1.06, -2.07);

        // Radkästen an beiden Achsen.
        for (final double achse : new double[]{vorn, hinten}) {
            // Each arch is built from a lintel, two side walls, a painted lip and an inner panel,
            // mirrored to both sides; for the front axle the lintel spans z 0.96 to 1.84.
            beide(w, SCHWARZ, 0.90, 0.66, achse - 0.44, 0.935, 0.72, achse + 0.44); // Sturz
            beide(w, SCHWARZ, 0.90, 0.30, achse - 0.48, 0.935, 0.72, achse - 0.44); // Bogenwand vorn
            beide(w, SCHWARZ, 0.90, 0.30, achse + 0.44, 0.935, 0.72, achse + 0.48); // Bogenwand hinten
            beide(w, LACK, 0.90, 0.72, achse - 0.52, 0.95, 0.78, achse + 0.52);
            beide(w, SCHWARZ, 0.70, 0.08, achse - 0.48, 0.88, 0.34, achse - 0.45);
        }

        // Stoßstangen mit Chromleiste.
        q(w, SCHWARZ, -0.92, 0.24, 2.25, 0.92, 0.46, 2.36);
        q(w, CHROM, -0.90, 0.38, 2.36, 0.90, 0.41, 2.37);
        q(w, SCHWARZ, -0.92, 0.24, -2.36, 0.92, 0.46, -2.25);
        q(w, CHROM, -0.90, 0.38, -2.37, 0.90, 0.41, -2.36);

        // Kühlergrill mit Querstreben, Scheinwerfer, Blinker und Nebelleuchten.
        q(w, SCHWARZ, -0.38, 0.48, 2.27, 0.38, 0.82, 2.29);
        for (int i = 0; i < 4; i++) {
            // This gives four struts at y 0.52, 0.595, 0.67 and 0.745; the last one ends at 0.77,
            // below the top bar at 0.82.
            final double y = 0.52 + i * 0.075;
            q(w, CHROM, -0.36, y, 2.29, 0.36, y + 0.025, 2.30);
        }
        q(w, CHROM, -0.40, 0.82, 2.27, 0.40, 0.85, 2.30);
        beide(w, CHROM, 0.47, 0.56, 2.27, 0.84, 0.82, 2.29);
        beide(w, WEISS, 0.50, 0.59, 2.29, 0.81, 0.79, 2.30);
        beide(w, ORANGE, 0.84, 0.60, 2.12, 0.91, 0.78, 2.28);
        beide(w, GELB, 0.55, 0.28, 2.36, 0.72, 0.35, 2.37);

        // Rückleuchten, Rückfahrlicht, Blinker hinten und dritte Bremsleuchte.
        beide(w, ROT, 0.52, 0.62, -2.29, 0.86, 0.84, -2.20);
        beide(w, WEISS, 0.40, 0.66, -2.29, 0.52, 0.78, -2.25);
        beide(w, ORANGE, 0.84, 0.62, -2.28, 0.91, 0.80, -2.12);
        q(w, ROT, -0.22, 1.02, -1.47, 0.22, 1.06, -1.42);

        // Kennzeichen vorn und hinten.
        q(w, KENNZEICHEN, -0.275, 0.27, 2.36, 0.275, 0.395, 2.385);
        q(w, KENNZEICHEN, -0.275, 0.46, -2.295, 0.275, 0.585, -2.27);

        // Auspuff hinten.
        q(w, CHROM, -0.62, 0.17, -2.42, -0.50, 0.27, -2.15);
        q(w, SCHWARZ, -0.60, 0.19, -2.425, -0.52, 0.25, -2.42);

        // Seiten: Karostreifen, Zierleiste, Türfugen und Türgriffe.
        for (int seite = -1; seite <= 1; seite += 2) {
            // For seite -1 the x pair comes out reversed (-0.90, -0.915), and q sorts it.
            q(w, KARO, seite * 0.90, 0.60, -1.95, seite * 0.915, 0.70, 1.95);
            q(w, CHROM, seite * 0.90, 0.50, -2.00, seite * 0.92, 0.53, 2.00);
            for (final double fuge : new double[]{0.82, -0.25, -1.30}) {
                // Each door seam is 0.02 blocks wide, centred on its z value.
                q(w, SCHWARZ, seite * 0.90, 0.34, fuge - 0.01, seite * 0.912, 0.92, fuge + 0.01);
            }
            q(w, CHROM, seite * 0.90, 0.80, 0.30, seite * 0.935, 0.85, 0.52);
            q(w, CHROM, seite * 0.90, 0.80, -0.80, seite * 0.935, 0.85, -0.58);
        }

        // A- und C-Säulen, in drei Stufen schräg gestellt.
        final double[][] aSaeule = {{0.88, 0.98, 0.95, 1.18}, {0.80, 0.90, 1.18, 1.40}, {0.72, 0.82, 1.40, 1.60}};
        final double[][] cSaeule = {{-1.50, -1.38, 0.95, 1.18}, {-1.42, -1.30, 1.18, 1.40}, {-1.35, -1.22, 1.40, 1.60}};
        for (final double[][] saeule : new double[][][]{aSaeule, cSaeule}) {
            for (final double[] s : saeule) {
                // Each row holds {z start, z end, y start, y end}, so y comes from s[2] and s[3]
                // and z from s[0] and s[1]. The three rows move z step by step as y rises, so the
                // A-pillar leans back from z 0.88–0.98 to 0.72–0.82.
                beide(w, LACK, 0.80, s[2], s[0], 0.88, s[3], s[1]);
            }
        }
        // B-Säule.
        beide(w, SCHWARZ, 0.81, 0.92, -0.28, 0.88, 1.60, -0.18);

        // Dach mit Rand vorn und hinten.
        q(w, LACK, -0.88, 1.60, -1.35, 0.88, 1.68, 0.85);
        q(w, LACK, -0.88, 1.52, 0.75, 0.88, 1.60, 0.85);
        q(w, LACK, -0.88, 1.52, -1.35, 0.88, 1.60, -1.25);
        // Dichtungen an den Scheiben und Scheibenwischer.
        q(w, SCHWARZ, -0.88, 0.92, 0.95, 0.88, 0.97, 1.00);
        q(w, SCHWARZ, -0.88, 0.92, -1.50, 0.88, 1.00, -1.45);
        q(w, SCHWARZ, 0.08, 0.97, 1.00, 0.55, 0.99, 1.03);
        q(w, SCHWARZ, -0.45, 0.97, 1.00, 0.02, 0.99, 1.03);
        // Antenne.
        q(w, SCHWARZ, -0.62, 1.68, -1.22, -0.60, 2.12, -1.20);

        // Außenspiegel.
        beide(w, SCHWARZ, 0.86, 0.95, 0.70, 0.99, 0.99, 0.76);
        beide(w, LACK, 0.98, 0.93, 0.62, 1.13, 1.10, 0.75);
        beide(w, CHROM, 1.00, 0.95, 0.615, 1.11, 1.08, 0.62);

        // Armaturenbrett mit Taxameter.
        q(w, SCHWARZ, -0.80, 0.92, 0.60, 0.80, 1.10, 0.80);
        q(w, DUNKEL, -0.80, 1.10, 0.68, 0.80, 1.14, 0.95);
        q(w, TAXAMETER, -0.10, 1.14, 0.70, 0.05, 1.2025, 0.78);
        q(w, SCHWARZ, 0.38, 1.00, 0.50, 0.46, 1.08, 0.64);

        // Lenkrad.
        q(w, SCHWARZ, 0.29, 1.22, 0.47, 0.55, 1.25, 0.50);
        q(w, SCHWARZ, 0.29, 0.98, 0.47, 0.55, 1.01, 0.50);
        q(w, SCHWARZ, 0.29, 1.01, 0.47, 0.32, 1.22, 0.50);
        q(w, SCHWARZ, 0.52, 1.01, 0.47, 0.55, 1.22, 0.50);
        q(w, CHROM, 0.39, 1.08, 0.46, 0.45, 1.14, 0.50);

        // Schalthebel zwischen den Vordersitzen.
        q(w, CHROM, -0.02, 0.92, 0.30, 0.02, 1.02, 0.34);

        // Vordersitze mit Kopfstützen, dazu die Kopfstützen hinten.
        for (int seite = -1; seite <= 1; seite += 2) {
            final double a = seite * 0.08;
            final double b = seite * 0.78;
            q(w, POLSTER, a, 0.92, -0.14, b, 1.40, -0.02);
            q(w, CHROM, seite * 0.36, 1.40, -0.10, seite * 0.38, 1.44, -0.06);
            q(w, CHROM, seite * 0.48, 1.40, -0.10, seite * 0.50, 1.44, -0.06);
            q(w, POLSTER, seite * 0.30, 1.44, -0.13, seite * 0.56, 1.58, -0.04);

            q(w, POLSTER, seite * 0.30, 1.36, -1.25, seite * 0.56, 1.50, -1.17);
        }
        q(w, POLSTER, -0.80, 0.92, -1.25, 0.80, 1.36, -1.13); // Rückbank
        q(w, DUNKEL, -0.04, 0.92, -1.12, 0.04, 1.10, -0.75);

        // Sockel unter dem Dachschild.
        q(w, CHROM, -0.30, 1.68, -0.18, 0.30, 1.72, 0.18);

        // ─── Das Dachschild ───────────────────────────────────────────────────
        final CubeListBuilder schild = CubeListBuilder.create();
        // The box is 6 pixels wide, 2 pixels tall above the pivot and 1 pixel deep, which is 0.75
        // by 0.25 blocks after TaxiRenderer's scaling.
        schild.texOffs(SCHILD[0], SCHILD[1]).addBox(-3f, -2f, -0.5f, 6f, 2f, 1f);
        // As its own part, the sign rests on the chrome base, whose top is at 1.72.
        wurzel.addOrReplaceChild("schild", schild, bei(0, 1.72, 0));

        // Stab mit grün-weißem Feld auf beiden Seiten der Motorhaube.
        for (int seite = -1; seite <= 1; seite += 2) {
            q(w, CHROM, seite * 0.72 - 0.015, 0.97, 1.90, seite * 0.72 + 0.015, 1.42, 1.93);
            q(w, GRUEN, seite * 0.72 - 0.01, 1.30, 1.60, seite * 0.72 + 0.01, 1.42, 1.90);
            q(w, WEISS, seite * 0.72 - 0.01, 1.18, 1.60, seite * 0.72 + 0.01, 1.30, 1.90);
        }

        // The hood flags were added to w after schild was attached, yet they still end up in the
        // car because w is attached only here.
        wurzel.addOrReplaceChild("wagen", w, bei(0, 0, 0));

        // Die vier Räder als eigene Teile, damit setupAnim sie drehen kann.
        final double r = 0.33;
        // Indices 0 and 1 are the rear wheels (z -1.4) and 2 and 3 the front wheels; setupAnim
        // treats all four alike.
        final double[][] naben = {{0.82, -1.4}, {-0.82, -1.4}, {0.82, 1.4}, {-0.82, 1.4}};
        for (int i = 0; i < 4; i++) {
            final CubeListBuilder rad = CubeListBuilder.create();
            // Two crossed boxes form a cross-shaped tyre of radius r centred on the pivot. The rim
            // and hub are slightly wider in x so that they show past the tyre.
            q(rad, SCHWARZ, -0.11, -r, -r * 0.42, 0.11, r, r * 0.42);
            q(rad, SCHWARZ, -0.11, -r * 0.42, -r, 0.11, r * 0.42, r);
            q(rad, CHROM, -0.115, -0.2, -0.09, 0.115, 0.2, 0.09);
            q(rad, CHROM, -0.115, -0.09, -0.2, 0.115, 0.09, 0.2);
            q(rad, DUNKEL, -0.12, -0.05, -0.05, 0.12, 0.05, 0.05);
            // The pivot sits at hub height r, so rotating xRot spins the wheel in place instead of
            // moving it off the ground.
            wurzel.addOrReplaceChild("rad_" + i, rad, bei(naben[i][0], r, naben[i][1]));
        }

        return LayerDefinition.create(netz, 256, 256);
    }

    @Override
    public void setupAnim(final TaxiRenderState state) {
        super.setupAnim(state);

        // Drehwinkel der Räder = gefahrene Strecke / Radradius.
        for (final ModelPart rad : this.raeder) {
            // This is rolling without slipping: the angle in radians is distance divided by
            // radius, using the same 0.33 as r in createBodyLayer, so changing one without the
            // other makes the wheels appear to slip. For example, a distance of about 2.07 gives
            // roughly -6.28, one full turn. The minus sign sets the direction of rolling.
            rad.xRot = (float) (-state.gefahren / 0.33);
        }
    }
}
