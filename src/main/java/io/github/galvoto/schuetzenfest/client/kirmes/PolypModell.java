package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.PolypGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.PolypLampen;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Der Polyp: Mast, fünf Arme und fünf Gondelkreuze, aus Blöcken gebaut. */
public class PolypModell extends EntityModel<FahrgeschaeftRenderState> {

    public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("polyp"), "main");

    /** Pixel je halbem Weltblock. */
    static final float JE_BLOCK = 8;

    /** Bodenhöhe in Pixeln. */
    private static final float BODEN = 24;

    /** Höhe des Drehgelenks in Pixeln. */
    static final float GELENK_Y = -12;
    private static final float GELENK_R = 14;
    /** Armlänge vom Halter bis zum Stern. */
    private static final float ARM = 60;
    private static final float KREUZ_R = 14;
    private static final float HAENGEN = 16;

    /** Texturkoordinaten im Atlas. */
    private static final int[] STAHL = {0, 0};
    private static final int[] AUGE = {200, 0};
    private static final int[] SOCKEL = {128, 0};
    private static final int[] KUGEL = {0, 64};
    private static final int[] TROMMEL = {128, 64};
    private static final int[] KRAKE = {208, 64};
    private static final int[] SCHAUM = {256, 128};

    private static final int[] WAND = {0, 256};
    private static final int[] SCHILD = {330, 256};
    private static final int[] KASSENDACH = {330, 300};
    private static final int[] TUERKIS = {0, 336};
    /** Dreiwellenmotiv: drei Farben, eine je Lage. */
    private static final int[][] BOGEN = {{288, 336}, {208, 336}, {128, 336}};
    private static final int[] DELFIN = {368, 336};
    private static final int[] GELAENDER = {128, 384};
    /** Farben des Bodens, von außen nach innen. */
    private static final int[][] BODENFARBE = {{0, 448}, {0, 458}, {0, 468}};

    private final Skelett skelett;
    private final ModelPart gestell;
    private final ModelPart kulisse;

    public PolypModell(ModelPart wurzel) {
        super(wurzel);
        skelett = new Skelett(wurzel);
        gestell = wurzel.getChild("gestell");
        kulisse = wurzel.getChild("kulisse");
    }

    private static net.minecraft.client.model.geom.builders.CubeListBuilder box(
        net.minecraft.client.model.geom.builders.CubeListBuilder b, int[] uv,
        float x, float y, float z, float w, float h, float d
    ) {
        return b.texOffs(uv[0], uv[1]).addBox(x, y, z, w, h, d);
    }

    /** Baut Dreh und je Arm Halter, Hebel, Stern und Kreuz; liefert Hebel und Kreuze nach Namen. */
    static Map<String, PartDefinition> skelett(PartDefinition wurzel,
                                              net.minecraft.client.model.geom.builders.CubeListBuilder dreh,
                                              IntFunction<net.minecraft.client.model.geom.builders.CubeListBuilder> hebel,
                                              IntFunction<net.minecraft.client.model.geom.builders.CubeListBuilder> kreuz) {
        Map<String, PartDefinition> teile = new HashMap<>();
        // The root is kept under the empty name, as in Skelett, so both maps answer to the same
        // names.
        teile.put("", wurzel);
        PartDefinition d = wurzel.addOrReplaceChild("dreh", dreh, PartPose.offset(0, GELENK_Y, 0));
        teile.put("dreh", d);
        for (int arm = 0; arm < 5; arm++) {
            float b = (float) FahrgeschaeftGeometrie.grundwinkel(arm, 5);
            // Der Halter sitzt auf dem Gelenkkreis und zeigt nach außen.
            PartDefinition halter = d.addOrReplaceChild(PolypLampen.halter(arm),
                net.minecraft.client.model.geom.builders.CubeListBuilder.create(),
                PartPose.offsetAndRotation(GELENK_R * (float) Math.sin(b), 0, -GELENK_R * (float) Math.cos(b),
                    0, -b, 0));
            PartDefinition h = halter.addOrReplaceChild(PolypLampen.hebel(arm), hebel.apply(arm), PartPose.ZERO);
            PartDefinition s = h.addOrReplaceChild(PolypLampen.stern(arm),
                net.minecraft.client.model.geom.builders.CubeListBuilder.create(),
                PartPose.offset(0, 0, -ARM));
            PartDefinition k = s.addOrReplaceChild(PolypLampen.kreuz(arm), kreuz.apply(arm), PartPose.ZERO);
            teile.put(PolypLampen.hebel(arm), h);
            teile.put(PolypLampen.kreuz(arm), k);
        }
        return teile;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        var wurzel = mesh.getRoot();

        // Das feste Gestell: Sockel, Mast, Rumpf und Drehkissen.
        net.minecraft.client.model.geom.builders.CubeListBuilder gestell =
            net.minecraft.client.model.geom.builders.CubeListBuilder.create();
        box(gestell, SOCKEL, -18, 21, -18, 36, 3, 36);
        // The mast runs from y -8 down to 21 and joins the Drehkissen to the Sockel, which lies on
        // the ground at 24.
        box(gestell, STAHL, -4, -8, -4, 8, 29, 8);
        // Der Rumpf: eine Wand je Seite, darüber Schaumzacken.
        float rumpfX = 20;
        float rumpfHoch = 10;
        float rumpfUnten = 10;
        for (int seite = 0; seite < 4; seite++) {
            // Columns 0, 70 and 140 repeat every three sides, so side 3 reuses side 0's texture.
            // The row sits 20 below the Rückwand's.
            int[] schiffswand = {WAND[0] + 70 * (seite % 3), WAND[1] + 20};
            boolean laengs = seite == 0 || seite == 2;
            // Sides 0 and 2 run along x at z -20 and 18, and sides 1 and 3 run along z at x 18 and
            // -20. Each is the full 40 px long, so the walls overlap at the corners.
            float x = laengs ? -rumpfX : seite == 1 ? rumpfX - 2 : -rumpfX;
            float z = laengs ? (seite == 0 ? -rumpfX : rumpfX - 2) : -rumpfX;
            float laenge = laengs ? rumpfX * 2 : 2;
            float breite = laengs ? 2 : rumpfX * 2;
            // The wall is 11 px high, from y 10 to 21, where the Sockel begins.
            box(gestell, schiffswand, x, rumpfUnten, z, laenge, rumpfHoch + 1, breite);
            // Fünf Schaumzacken entlang der Wand.
            for (int k = 0; k < 5; k++) {
                // Crests start at -19, -11, -3, 5 and 13, so the last 6 px crest ends at 19,
                // inside the wall.
                float entlang = -rumpfX + 1 + k * 8;
                float wx = laengs ? entlang : seite == 1 ? rumpfX - 2.5f : -rumpfX - 0.5f;
                // The crest is 3 px deep and starts half a pixel outside the 2 px wall, so it
                // overhangs it by half a pixel on each side.
                float wz = laengs ? (seite == 0 ? -rumpfX - 0.5f : rumpfX - 2.5f) : entlang;
                box(gestell, SCHAUM, wx, rumpfUnten - 4, wz,
                    laengs ? 6 : 3, 5, laengs ? 3 : 6);
                // The 3 px upper tier is centred on the 6 px crest and rests on it, at y 4 to 6
                // above 6 to 11.
                box(gestell, SCHAUM, wx + (laengs ? 1.5f : 0), rumpfUnten - 6, wz + (laengs ? 0 : 1.5f),
                    laengs ? 3 : 3, 2, laengs ? 3 : 3);
            }
        }
        // Die Platte innerhalb des Rumpfs.
        box(gestell, TUERKIS, -rumpfX + 2, rumpfUnten, -rumpfX + 2, rumpfX * 2 - 4, 1, rumpfX * 2 - 4);
        // Das Drehkissen unter den Armen.
        box(gestell, KUGEL, -9, -8, -9, 18, 18, 18);
        box(gestell, KUGEL, -7, -9, -7, 14, 20, 14);
        wurzel.addOrReplaceChild("gestell", gestell, PartPose.ZERO);
        wurzel.addOrReplaceChild("boden", boden(), PartPose.ZERO);
        wurzel.addOrReplaceChild("kulisse", kulisse(), PartPose.ZERO);

        var teile = skelett(wurzel, kopf(), PolypModell::armEnde, PolypModell::gondelkreuz);

        // Dreiwellenmotiv: eine Bahn Stücke oben auf jedem Arm.
        for (int arm = 0; arm < 5; arm++) {
            bogenStuecke(teile.get(PolypLampen.hebel(arm)));
        }
        // All texture offsets plus box sizes must fit into this 512 by 512 atlas.
        return LayerDefinition.create(mesh, 512, 512);
    }

    /** Der kantige Kopf des Polypen über dem Pfeiler. */
    private static net.minecraft.client.model.geom.builders.CubeListBuilder kopf() {
        net.minecraft.client.model.geom.builders.CubeListBuilder k =
            net.minecraft.client.model.geom.builders.CubeListBuilder.create();
        // Die Trommel am Gelenk.
        box(k, TROMMEL, -10, -4, -10, 20, 8, 20);
        // Kopf aus gestaffelten Blöcken.
        box(k, KUGEL, -10, -20, -10, 20, 12, 20);
        box(k, KUGEL, -8, -22, -8, 16, 16, 16);
        box(k, KUGEL, -9, -21, -9, 18, 14, 18);
        // Scheitel.
        box(k, KRAKE, -7, -29, -7, 14, 8, 14);
        box(k, KRAKE, -5, -32, -5, 10, 3, 10);
        // Augen und Schnabel.
        box(k, AUGE, -6, -28, -8, 5, 4, 1);
        box(k, AUGE, 1, -28, -8, 5, 4, 1);
        box(k, STAHL, -1, -27, -8, 2, 1, 1);
        // Zwei Tentakel an jeder Seite des Kopfes.
        for (int seite = 0; seite < 4; seite++) {
            for (float q : new float[] {-6, 3}) {
                if (seite == 0 || seite == 2) {
                    float z = seite == 0 ? -10.5f : 9.5f;
                    box(k, KRAKE, q, -21, z, 3, 12, 1);
                    // The tip sits half a pixel further out than the tentacle, which itself sticks
                    // half a pixel out of the 20 px head.
                    box(k, KRAKE, q - 1, -10, z - (seite == 0 ? 0.5f : -0.5f), 4, 2, 1);
                } else {
                    float x = seite == 1 ? 9.5f : -10.5f;
                    box(k, KRAKE, x, -21, q, 1, 12, 3);
                    box(k, KRAKE, x + (seite == 1 ? 0.5f : -0.5f), -10, q - 1, 1, 2, 4);
                }
            }
        }
        return k;
    }

    /** Das Armstück am Hebel: Delfin auf dem Bogen, Gelenkblock und Endblock. */
    private static net.minecraft.client.model.geom.builders.CubeListBuilder armEnde(int arm) {
        // Der Delfin sitzt auf der Mitte des Bogens.
        double[] bogen = PolypLampen.bogenPunkt(0.5, 0);
        net.minecraft.client.model.geom.builders.CubeListBuilder d =
            net.minecraft.client.model.geom.builders.CubeListBuilder.create();
        // The -3 puts the Delfin's Fuß on the top face of the band, which lies t/2 = 3 px above
        // the arc.
        delfin(d, 0, (float) (-bogen[1] * JE_BLOCK) - 3, (float) (-bogen[0] * JE_BLOCK), 1.6f);
        box(d, STAHL, -4, -4, -4, 8, 8, 8);
        // The end block is 5 px long from -62.5, so its centre is at -60, where skelett() places
        // the Stern with -ARM.
        box(d, STAHL, -2.5f, -2.5f, -62.5f, 5, 5, 5);
        return d;
    }

    /** Ein Delfin aus Blöcken, Kopf voraus auf lokal -z, skaliert mit m. */
    private static void delfin(net.minecraft.client.model.geom.builders.CubeListBuilder d,
                               float x, float fuss, float z, float m) {
        // At m = 1.6 the body is 6.4 by 6.4 by 22.4 px.
        box(d, DELFIN, x - 2 * m, fuss - 6 * m, z - 7 * m, 4 * m, 4 * m, 14 * m);
        // Kopf und Schnauze.
        box(d, DELFIN, x - 1.5f * m, fuss - 5.5f * m, z - 11 * m, 3 * m, 3 * m, 4 * m);
        box(d, DELFIN, x - 0.5f * m, fuss - 4 * m, z - 14 * m, 1 * m, 1 * m, 3 * m);
        // Rückenflosse und Schwanzflosse.
        box(d, DELFIN, x - 0.5f * m, fuss - 9 * m, z - 1 * m, 1 * m, 3 * m, 3 * m);
        box(d, DELFIN, x - 3.5f * m, fuss - 5 * m, z + 7 * m, 7 * m, 1 * m, 3 * m);
        // Fuß und Brustflossen.
        box(d, DELFIN, x - 1 * m, fuss - 2 * m, z - 1 * m, 2 * m, 2 * m, 2 * m);
        box(d, DELFIN, x - 4 * m, fuss - 3 * m, z - 4 * m, 8 * m, 0.5f * m, 2 * m);
    }

    /**
     * Drei Wellen auf dem Arm: eine Bahn von Stücken entlang dem Bogen, jedes als eigener Zweig
     * des Hebels.
     */
    private static void bogenStuecke(PartDefinition hebel) {
        int n = 20;
        float w = 9;
        float t = 6;
        // Drei Lagen innerhalb der Dicke t.
        float[][] lagen = {{-t / 2, 2}, {-t / 2 + 2, 2}, {-t / 2 + 4, t - 4}};
        for (int i = 0; i < n; i++) {
            double[] a = PolypLampen.bogenPunkt((double) i / n, 0);
            double[] b = PolypLampen.bogenPunkt((double) (i + 1) / n, 0);
            // bogenPunkt gives index 0 outward, which becomes -z, and index 1 upward, which
            // becomes -y, both scaled by JE_BLOCK.
            float ay = (float) (-a[1] * JE_BLOCK);
            float az = (float) (-a[0] * JE_BLOCK);
            float dy = (float) (-b[1] * JE_BLOCK) - ay;
            float dz = (float) (-b[0] * JE_BLOCK) - az;
            // Etwas länger als der Abstand, damit die Stücke überlappen.
            float laenge = (float) Math.hypot(dy, dz) + 0.6f;
            // Neigung des Stücks in der YZ-Ebene.
            float winkel = (float) Math.atan2(dy, -dz);
            net.minecraft.client.model.geom.builders.CubeListBuilder stueck =
                net.minecraft.client.model.geom.builders.CubeListBuilder.create();
            for (int l = 0; l < 3; l++) {
                // Layer 0 is the highest, since y grows downward, so it takes BOGEN[2] and
                // BOGEN[0] ends up at the bottom.
                int[] uv = BOGEN[2 - l];
                stueck.texOffs(uv[0], uv[1]).addBox(-w / 2, lagen[l][0], -laenge + 0.3f, w, lagen[l][1], laenge);
            }
            hebel.addOrReplaceChild("stueck_" + i, stueck,
                PartPose.offsetAndRotation(0, ay, az, winkel, 0, 0));
        }
    }

    /** Der Boden: quadratisch, mit zwei runden Farbringen zur Mitte hin. */
    private static net.minecraft.client.model.geom.builders.CubeListBuilder boden() {
        net.minecraft.client.model.geom.builders.CubeListBuilder b =
            net.minecraft.client.model.geom.builders.CubeListBuilder.create();
        float rand = 96;
        float s = JE_BLOCK;
        // 24 rows of 8 px cover -96 to 96.
        for (float z = -rand; z < rand; z += s) {
            // Each 8 px row is measured at its centre. The row at -96 uses 92 and gets no rings.
            // At centre 4 the pink half width is 88 and the yellow one 56.
            float mitte = Math.abs(z + s / 2);
            float pink = breite(90, mitte);
            float gelb = breite(56, mitte);
            float[] grenzen = {-rand, -pink, -gelb, gelb, pink, rand};
            int[] farbe = {0, 1, 2, 1, 0};
            for (int i = 0; i < 5; i++) {
                float breite = grenzen[i + 1] - grenzen[i];
                // Where a ring is absent its bounds coincide and the span has width 0, so no empty
                // box is added.
                if (breite > 0) {
                    // The floor is 0.5 px thick with its underside at BODEN.
                    box(b, BODENFARBE[farbe[i]], grenzen[i], BODEN - 0.5f, z, breite, 0.5f, s);
                }
            }
        }
        return b;
    }

    /** Halbe Breite eines Kreises mit Radius r im Abstand z, auf 4 Pixel gerundet. */
    private static float breite(float r, float z) {
        // Outside the circle the half width is 0. The rounding keeps the ring edges on a 4 px
        // grid.
        return z >= r ? 0 : Math.round((float) Math.sqrt(r * r - z * z) / 4) * 4;
    }

    /** Wand, Schild, Schrift, Figuren, Kasse und Geländer rund um das Fahrgeschäft. */
    private static net.minecraft.client.model.geom.builders.CubeListBuilder kulisse() {
        net.minecraft.client.model.geom.builders.CubeListBuilder k =
            net.minecraft.client.model.geom.builders.CubeListBuilder.create();
        float wz = 94;

        // Die Rückwand aus sechs Feldern.
        for (int f = 0; f < 6; f++) {
            float x = PolypLampen.wandFeldX(f);
            float oben = PolypLampen.WAND_OBEN[f];
            box(k, new int[] {WAND[0] + 70 * (f % 3), WAND[1]},
                x, oben, wz, 32, BODEN - oben, 2);
        }
        // Schaumkrone entlang der Wandoberkante.
        float kh = 8;
        for (int i = 0; i < 18; i++) {
            float[] c = PolypLampen.krone(i);
            float zv = wz - 1;
            box(k, SCHAUM, c[0] - 5.5f, c[1] - kh + 3, zv, 11, kh - 3, 3);
            box(k, SCHAUM, c[0] - 3, c[1] - kh, zv, 7, 3, 3);
        }
        // Das Schild über der Wand, oben und unten mit Schaum besetzt.
        float sh = 64;
        float su = -56;
        float so = -80;
        box(k, SCHILD, -sh, so, wz, 2 * sh, su - so, 2);
        for (float x = -sh; x < sh; x += 12) {
            box(k, SCHAUM, x, so - 4, wz - 0.5f, 9, 5, 3);
            box(k, SCHAUM, x + 6, su - 2, wz - 0.5f, 9, 4, 3);
        }
        // Zwei Stützen vom Schild bis auf die Wand.
        box(k, STAHL, -24, su, wz + 0.5f, 2, PolypLampen.WAND_OBEN[2] - su, 1);
        box(k, STAHL, 22, su, wz + 0.5f, 2, PolypLampen.WAND_OBEN[2] - su, 1);

        // Die Schrift als Punkte vor dem Schild.
        float p = 2.5f;
        for (float[] punkt : PolypLampen.schriftPunkte()) {
            box(k, KRAKE, punkt[0] - p / 2, punkt[1] - p / 2, wz - 1, p, p, 1);
        }

        // Kraken an der Wand und auf den Säulen.
        for (float[] w : PolypLampen.WANDKRAKEN) {
            krake(k, w[0], w[1], w[2]);
        }
        for (float[] s : PolypLampen.SAEULEN) {
            // Säule mit Fuß.
            box(k, TUERKIS, s[0] - 3, -40, s[1] - 3, 6, 64, 6);
            box(k, SCHAUM, s[0] - 5, 21, s[1] - 5, 10, 3, 10);
            krake(k, s[0], -40, s[1]);
        }

        // Die Kasse mit Dach, Schaumkante und Delfin.
        float hx = 10;
        float hz = 8;
        float hh = 28;
        float kx = -78;
        float kz = -80;
        box(k, TUERKIS, kx - hx, BODEN - hh, kz - hz, 2 * hx, hh, 2 * hz);
        box(k, KASSENDACH, kx - hx - 2, BODEN - hh - 2, kz - hz - 2,
            2 * hx + 4, 2, 2 * hz + 4);
        box(k, SCHAUM, kx - hx - 2, BODEN - hh - 5, kz - hz - 2, 2 * hx + 4, 3, 2);
        // The Delfin's Fuß is at y -6, the top of the roof.
        delfin(k, kx, BODEN - hh - 2, kz + 1, 0.6f);

        // Fahnenmasten auf den äußeren Wandfeldern, zwei je Feld.
        int fahne = 0;
        for (int f : new int[] {0, 1, 4, 5}) {
            float fuss = PolypLampen.WAND_OBEN[f] - 8;
            for (float dx : new float[] {8, 24}) {
                float fx = PolypLampen.wandFeldX(f) + dx;
                box(k, STAHL, fx - 0.5f, fuss - 24, wz + 2, 1, 24, 1);
                // fahne counts across all eight flags, so the three BOGEN colours cycle through
                // them in turn.
                box(k, BOGEN[fahne++ % 3], fx + 0.5f, fuss - 23, wz + 2.25f, 7, 5, 0.5f);
            }
        }

        // Das Geländer vorn, links und rechts vom Eingang.
        float gz = -95;
        float gh = 8;
        for (int seite = -1; seite <= 1; seite += 2) {
            float von = seite < 0 ? -64 : 16;
            float bis = seite < 0 ? -16 : 64;
            box(k, GELAENDER, von, BODEN - gh, gz, bis - von, 1, 1);
            box(k, GELAENDER, von, BODEN - gh / 2, gz, bis - von, 1, 1);
            // 48 px divides by 12, so both ends get a post, giving five per side. The gap from -16
            // to 16 is the entrance.
            for (float x = von; x <= bis; x += 12) {
                box(k, GELAENDER, x - 0.5f, BODEN - gh, gz, 1, gh, 1);
            }
        }
        return k;
    }

    /** Eine Krake aus Blöcken: Kopf, Augen und vier Tentakel. */
    private static void krake(net.minecraft.client.model.geom.builders.CubeListBuilder k,
                              float x, float fuss, float z) {
        box(k, KRAKE, x - 5, fuss - 16, z - 5, 10, 9, 10);
        box(k, KRAKE, x - 3, fuss - 19, z - 3, 6, 3, 6);
        box(k, AUGE, x - 4, fuss - 14, z - 6, 3, 3, 1);
        box(k, AUGE, x + 1, fuss - 14, z - 6, 3, 3, 1);
        for (float dx : new float[] {-4, 2}) {
            for (float dz : new float[] {-4, 2}) {
                box(k, KRAKE, x + dx, fuss - 7, z + dz, 2, 7, 2);
                box(k, KRAKE, x + dx * 1.5f, fuss - 1, z + dz * 1.5f, 2, 1, 2);
            }
        }
    }

    /** Das Gondelkreuz eines Arms mit vier Gondeln, die Gondelfarbe je Arm. */
    private static net.minecraft.client.model.geom.builders.CubeListBuilder gondelkreuz(int arm) {
        // Each arm's gondolas use their own texture row, 192 to 240 for arms 0 to 4.
        int[] farbe = {0, 192 + arm * 12};
        net.minecraft.client.model.geom.builders.CubeListBuilder k =
            net.minecraft.client.model.geom.builders.CubeListBuilder.create();
        // Querbalken entlang lokal x und z.
        box(k, STAHL, -15, -3, -1, 30, 1, 2);
        box(k, STAHL, -1, -3, -15, 2, 1, 30);
        // Die Nabe: ein Krakenkopf auf den Balken.
        box(k, KRAKE, -3.5f, -9, -3.5f, 7, 6, 7);
        box(k, KRAKE, -2.5f, -10.5f, -2.5f, 5, 1.5f, 5);
        // Die Augen.
        box(k, AUGE, -3, -8, -4, 2.5f, 2, 0.5f);
        box(k, AUGE, 0.5f, -8, -4, 2.5f, 2, 0.5f);
        // Stummel an der Nabe, einer je Richtung.
        for (int g = 0; g < 4; g++) {
            int[] o = PolypLampen.aussen(g);
            box(k, KRAKE, o[0] * 4 - 1, -3.5f, o[1] * 4 - 1, 2, 1.5f, 2);
        }

        // Die vier Gondeln aus Wannenstücken, jeweils in Richtung o gedreht.
        float w = 4.5f;
        float boden = 16;
        for (int g = 0; g < 4; g++) {
            int[] o = PolypLampen.aussen(g);
            float gx = KREUZ_R * o[0];
            float gz = KREUZ_R * o[1];
            // Boden und Sitzfläche.
            wanne(k, farbe, gx, gz, o, -w, w, -w, w, boden, boden + 2);
            wanne(k, farbe, gx, gz, o, -w + 1, w - 1, -w + 1, w - 1, boden + 2, boden + 3.5f);
            // Wände: vorn, die hohe Lehne und die Seiten.
            wanne(k, farbe, gx, gz, o, w - 1, w, -w, w, boden - 4, boden);
            // Positive u points outward along o, so the 8 px high backrest is on the hub side.
            wanne(k, farbe, gx, gz, o, -w, -w + 2, -w, w, boden - 8, boden);
            wanne(k, farbe, gx, gz, o, -w + 2, w - 1, -w, -w + 1, boden - 3, boden);
            wanne(k, farbe, gx, gz, o, -w + 2, w - 1, w - 1, w, boden - 3, boden);
            // Die Stange, an der die Gondel hängt.
            wanne(k, STAHL, gx, gz, o, -w + 0.5f, -w + 1.5f, -1, 1, -2, boden - 8);
        }
        return k;
    }

    /** Ein Block in Gondelkoordinaten (u entlang o, v quer dazu), um (gx, gz) gedreht. */
    private static void wanne(net.minecraft.client.model.geom.builders.CubeListBuilder k,
                              int[] uv, float gx, float gz, int[] o,
                              float u0, float u1, float v0, float v1, float y0, float y1) {
        // The corners only describe a turned copy of the block when o is a single unit axis step
        // such as {1, 0} or {0, -1}. Min and abs keep width and depth positive when o flips the
        // signs. For o {0, 1}, gz 14 and u, v from -4.5 to 4.5, x runs -4.5 to 4.5 and z runs 9.5
        // to 18.5.
        float xa = gx + u0 * o[0] - v0 * o[1];
        float xb = gx + u1 * o[0] - v1 * o[1];
        float za = gz + u0 * o[1] + v0 * o[0];
        float zb = gz + u1 * o[1] + v1 * o[0];
        box(k, uv, Math.min(xa, xb), y0, Math.min(za, zb), Math.abs(xb - xa), y1 - y0, Math.abs(zb - za));
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        // Order matters here. super.setupAnim comes first, bewegen then sets the rotations
        // absolutely, and klappen adds its relative offsets last.
        super.setupAnim(state);
        skelett.bewegen(state);
        klappen(state.offen);
    }

    /** Auf- und Abbau: Gondeln einziehen, Arme anheben, Dreh senken, alles absenken. */
    private void klappen(float offen) {
        // Each stage has its own window of offen. The windows overlap slightly: lowering 0.15 to
        // 0.40, sinking 0.30 to 0.52, arms 0.50 to 0.80 and gondolas 0.78 to 1.0.
        float gondelnAuf = Klappen.abschnitt(offen, 0.78f, 1.0f);
        float armeAuf = Klappen.abschnitt(offen, 0.50f, 0.80f);
        for (int arm = 0; arm < 5; arm++) {
            Klappen.einziehen(skelett.kreuz[arm], gondelnAuf);
            // This runs after bewegen and changes only the Hebel, so the Stern no longer cancels
            // it and the Kreuz tilts with the arm while folding. At armeAuf 0 the arm is raised a
            // further 1.2 radians.
            skelett.hebel[arm].xRot -= (1 - armeAuf) * 1.2f;
        }
        // Der Dreh sinkt ab.
        float sinken = 1 - Klappen.abschnitt(offen, 0.30f, 0.52f);
        // Math.max(0f, 12f) is always 12, so a fully sunk Dreh moves from GELENK_Y -12 down to y
        // 0. Positive y points down.
        skelett.dreh.y += sinken * Math.max(0f, 12f);
        // Gestell, Dreh und Kulisse werden abgesenkt.
        float rest = Klappen.abschnitt(offen, 0.15f, 0.40f);
        Klappen.absenken(gestell, rest);
        // The Dreh is lowered with gestell and kulisse on top of its own sinking. Boden has no
        // field here and stays in place.
        Klappen.absenken(skelett.dreh, rest);
        Klappen.absenken(kulisse, rest);
    }

    /**
     * Das Skelett des Polypen: Dreh, fünf Arme mit Stern und Gondelkreuz, auch nach Namen
     * abrufbar.
     */
    static final class Skelett {
        private final ModelPart dreh;
        private final ModelPart[] hebel = new ModelPart[5];
        private final ModelPart[] stern = new ModelPart[5];
        private final ModelPart[] kreuz = new ModelPart[5];
        final Map<String, ModelPart> teile = new HashMap<>();

        Skelett(ModelPart wurzel) {
            dreh = wurzel.getChild("dreh");
            teile.put("", wurzel);
            teile.put("dreh", dreh);
            for (int arm = 0; arm < 5; arm++) {
                // The path dreh, Halter, Hebel, Stern, Kreuz and the PolypLampen names must match
                // what skelett() builds, or getChild finds no part.
                hebel[arm] = dreh.getChild(PolypLampen.halter(arm)).getChild(PolypLampen.hebel(arm));
                stern[arm] = hebel[arm].getChild(PolypLampen.stern(arm));
                kreuz[arm] = stern[arm].getChild(PolypLampen.kreuz(arm));
                teile.put(PolypLampen.hebel(arm), hebel[arm]);
                teile.put(PolypLampen.kreuz(arm), kreuz[arm]);
            }
        }

        /** Setzt Drehung, Armneigung und Kreuzwinkel aus PolypGeometrie. */
        void bewegen(FahrgeschaeftRenderState state) {
            dreh.yRot = -state.winkel;
            // One Kreuz angle is used for all five arms.
            float kreuzWinkel = (float) PolypGeometrie.kreuzWinkel(state.winkel);
            for (int arm = 0; arm < 5; arm++) {
                float neigung = (float) PolypGeometrie.neigung(arm, state.winkel, state.schwung);
                hebel[arm].xRot = -neigung;
                // Turning the Stern back by the same angle cancels the Hebel's tilt, so the Kreuz
                // below it stays level whatever the arm's Neigung.
                stern[arm].xRot = neigung;
                kreuz[arm].yRot = -kreuzWinkel;
            }
        }
    }
}
