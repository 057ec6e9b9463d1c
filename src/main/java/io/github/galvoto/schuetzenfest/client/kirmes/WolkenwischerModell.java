/*
 * Builds and animates the geometry of a swinging-arm fairground ride on a 512×512 texture.
 * createBodyLayer assembles the podium, pylons and struts, backdrop, stars, two arms and the bench
 * as named parts. The constructor looks those parts up by the same names, so a rename must be made
 * in both places. Each frame, setupAnim turns the arms and moves the bench to the arm ends from
 * state.winkel. It then folds the ride according to state.offen.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerFahrt;
import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerLampen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Modell des Wolkenwischers: Podest mit Treppe und Kasse, zwei Pylone mit Streben, Kulisse mit Türmen,
 * Schildern und Scheinwerfern, Sterne, zwei schwenkende Arme und die daran hängende Bank.
 */
public class WolkenwischerModell extends EntityModel<FahrgeschaeftRenderState> {

  public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("wolkenwischer"), "main");

  /* UV-Blöcke der 512×512-Textur. */
  static final int STAHL_V = 0;
  static final int CHROM_V = 96;
  static final int GELB_V = 128;
  static final int GOLD_V = 160;
  static final int LEHNE_V = 192;
  static final int FAHNE_V = 224;
  static final int SCHWARZ_V = 240;
  static final int DACH_U = 256;
  static final int WAND_U = 0;
  static final int WAND_V = 256;
  static final int SCHILD_U = 300;
  static final int SCHILD_V_UNTEN = 296;
  static final int KASSE_U = 300;
  static final int KASSE_V = 300;
  static final int TURM_U = 440;
  static final int TURM_V = 256;
  static final int BLENDE_U = 0;
  static final int BLENDE_V = 336;
  static final int PODEST_U = 0;
  static final int PODEST_V = 416;
  static final int BANKBLENDE_U = 0;
  static final int BANKBLENDE_V = 470;

  /** Höhe des Sicherheitsbügels vor der Brust. */
  static final float BUEGEL_BRUST = -8.5F;

  /**
   * These three parts are moved or scaled on every frame by bewegen and klappen.
   */
  private final ModelPart armLinks;
  private final ModelPart armRechts;
  private final ModelPart bank;
  /** Feste Aufbauteile, die beim Zusammenklappen abgesenkt werden. */
  private final ModelPart[] fest;

  /**
   * Every name passed to getChild here must be created by createBodyLayer.
   */
  public WolkenwischerModell(ModelPart root) {
    super(root);
    this.armLinks = root.getChild("arm_links");
    this.armRechts = root.getChild("arm_rechts");
    this.bank = root.getChild("bank");
    // List.of is unmodifiable, so it is copied into an ArrayList before the pylons and backdrop
    // are added. The resulting array is the set that klappen lowers; the podium is not in it.
    List<ModelPart> l = new ArrayList<>(List.of(Klappen.reihe(root, "strebe_", "mast_", "scheinwerfer_")));
    l.add(root.getChild("pylone"));
    l.add(root.getChild("kulisse"));
    this.fest = l.toArray(ModelPart[]::new);
  }

  /**
   * Parts are added through addOrReplaceChild, so reusing a name would replace the earlier part
   * rather than add a second one.
   */
  public static LayerDefinition createBodyLayer() {
    MeshDefinition netz = new MeshDefinition();
    PartDefinition wurzel = netz.getRoot();

    podest(wurzel);
    pylone(wurzel);
    kulisse(wurzel);
    sterne(wurzel);

    // Zwei Arme mit Nabe, Träger und Lager am Ende
    for (int seite = 0; seite < 2; seite++) {
      // The pivot at (±40, -22.4, 20) uses the same height as ay in pylone and the constant in
      // bankY. The beam runs from x=-2 to 28, and the end bearing spans x 25..31, centred on 28.
      // That is the radius bankX and bankY use to place the bench.
      wurzel.addOrReplaceChild(
          seite == 0 ? "arm_links" : "arm_rechts",
          CubeListBuilder.create()
              .texOffs(64, CHROM_V)
              .addBox(-5, -5, -3, 10, 10, 6)
              .texOffs(64, STAHL_V)
              .addBox(-2, -2.5F, -2, 30, 5, 4)
              .texOffs(64, CHROM_V)
              .addBox(25, -3, -2.5F, 6, 6, 5),
          PartPose.offset((seite == 0 ? -1 : 1) * 40.0F, -22.400002F, 20.0F));
    }

    // The bench is added last. Its initial offset is the arm-end position at angle -π/2.
    bank(wurzel);
    // The texture size must match the 512-based UV constants above.
    return LayerDefinition.create(netz, 512, 512);
  }

  /**
   * Units are model pixels with y pointing down. The ground is at y=24, the deck top at py=8, the
   * front edge at z=-12 and the back at z=34, where the backdrop wall starts.
   */
  private static void podest(PartDefinition wurzel) {
    float boden = 24;
    float py = boden - 16;
    float vorn = -12;
    float hinten = 34;

    // The deck starts at vorn+2 so it sits behind the 2-deep front panel; its depth is 34-(-12)-2
    // = 44.
    CubeListBuilder p = CubeListBuilder.create()
        .texOffs(PODEST_U, PODEST_V)
        .addBox(-72, py, vorn + 2, 144, 2, hinten - vorn - 2)
        // Vordere Blende
        .texOffs(BLENDE_U, BLENDE_V)
        .addBox(-72, py, vorn, 144, boden - py, 2)
        // Hintere Stützen
        .texOffs(0, CHROM_V)
        .addBox(-72 + 2, py + 2, hinten - 6, 4, boden - py - 2, 4)
        .texOffs(0, CHROM_V)
        .addBox(72 - 6, py + 2, hinten - 6, 4, boden - py - 2, 4);

    // Treppe mit drei Stufen
    float th = 12;
    // Step k sits at z = -12 - 5(k+1), which gives -17, -22 and -27. Its top height comes from
    // WolkenwischerLampen.stufeOben, so this geometry and that class share one value.
    for (int k = 0; k < 3; k++) {
      float oben = WolkenwischerLampen.stufeOben(k);
      float z = vorn - (k + 1) * 5.0F;
      p.texOffs(PODEST_U, PODEST_V).addBox(-th, oben, z, 2 * th, boden - oben, 5);
    }
    // Handläufe der Treppe
    float treppeVorn = vorn - 15;
    // For sx=1 the rail box spans x 12..13; for sx=-1 it spans x -13..-12, just outside the
    // 24-wide stairs. The lower rail starts at treppeVorn = -27, the front of the lowest step.
    for (float sx : new float[]{-1, 1}) {
      p.texOffs(0, CHROM_V).addBox(sx * (th + 0.5F) - 0.5F, py - 8, vorn - 1, 1, boden - py + 8, 1);
      p.texOffs(0, CHROM_V).addBox(sx * (th + 0.5F) - 0.5F, boden - 8 - 4, treppeVorn, 1, 12, 1);
    }

    // Geländer an Vorder- und Seitenkanten des Podests
    float gy = py - 8;
    // The front railing covers only x -72..-60 and 60..72, which leaves the middle open for the
    // stairs.
    float innen = 60;
    for (float sx : new float[]{-1, 1}) {
      float x1 = sx < 0 ? -72 : innen;
      p.texOffs(0, CHROM_V).addBox(x1, gy, vorn + 0.5F, 72 - innen, 1, 1);
      p.texOffs(0, CHROM_V).addBox(x1, gy + 4, vorn + 0.5F, 72 - innen, 1, 1);
      float ab = 25;
      // The side rails sit on the podium's inner edge (x=-72 or x=71) and run from z=25 to z=33.
      p.texOffs(0, CHROM_V).addBox(sx * 72 - (sx < 0 ? 0 : 1), gy, ab, 1, 1, hinten - ab - 1);
      p.texOffs(0, CHROM_V).addBox(sx * 72 - (sx < 0 ? 0 : 1), gy + 4, ab, 1, 1, hinten - ab - 1);
      // Posts are placed at z=25 and z=29, because z must stay below 32.
      for (float z = ab; z < hinten - 2; z += 4) {
        p.texOffs(0, CHROM_V).addBox(sx * 72 - (sx < 0 ? 0 : 1), gy, z, 1, 8, 1);
      }
      p.texOffs(0, CHROM_V).addBox(sx < 0 ? -innen - 1 : innen, gy, vorn + 0.5F, 1, 8, 1);
    }

    // Kassenhäuschen mit Dach und Aufsatz
    float k1 = 52 + 10, k2 = k1 + 20;
    // The booth spans x 62..82, past the podium's edge at 72, and z -40..-18, in front of the
    // deck. Its body rises 26 from the ground to y=-2, and the roof overhangs it by 2 on each
    // side.
    float kv = -40, kh = -18;
    float dach = boden - 26;

    p.texOffs(KASSE_U, KASSE_V).addBox(k1, dach, kv, k2 - k1, 26, kh - kv);
    p.texOffs(DACH_U, GELB_V)
        .addBox(k1 - 2, dach - 5, kv - 2, k2 - k1 + 4, 5, kh - kv + 4);
    p.texOffs(LEHNE_V, SCHWARZ_V)
        .addBox(k1 + 6, dach - 13, kv + 8, 10, 8, 8);

    wurzel.addOrReplaceChild("podest", p, PartPose.ZERO);
  }

  private static void pylone(PartDefinition wurzel) {
    float boden = 24;
    // This height must equal the arm pivot height in createBodyLayer and bankY.
    float ay = -22.400002F;
    float az = 27;

    CubeListBuilder p = CubeListBuilder.create();
    float h = 3;
    for (float sx : new float[]{-1, 1}) {
      float x = sx * 40.0F;
      // Each pylon is 6 thick and runs from ay-4 down to the ground, a height of 24+22.4+4 = 50.4.
      p.texOffs(0, STAHL_V).addBox(x - h, ay - 4, az - h, 2 * h, boden - ay + 4, 2 * h);
      // The depth az-h-20-3 works out to 1, so this axle stub spans z 23..24.
      p.texOffs(0, CHROM_V)
          .addBox(x - 2.5F, ay - 2.5F, 23.0F, 5, 5, az - h - 20 - 3);
      p.texOffs(128, SCHWARZ_V).addBox(x - 5, ay - 10, az - h, 10, 6, 2 * h + 2);
    }
    wurzel.addOrReplaceChild("pylone", p, PartPose.ZERO);

    // Schräge Streben von den Pylonen zur Hinterkante des Podests
    float dz = 34 - az;
    // dz = 34-27 = 7 and dy = 8-(-16.4) = 24.4 are the offsets from the strut's pivot to the
    // podium's rear top edge. The box is built along +y, so hypot gives its length (about 25.4)
    // and atan2 gives the tilt about X (about 0.28 rad) that points it at that edge.
    float dy = 8 - (ay + 6);
    float laenge = (float) Math.hypot(dz, dy);
    float winkel = (float) Math.atan2(dz, dy);
    for (int seite = 0; seite < 2; seite++) {
      float x = (seite == 0 ? -1 : 1) * 40.0F;
      wurzel.addOrReplaceChild(
          "strebe_" + seite,
          CubeListBuilder.create().texOffs(0, STAHL_V).addBox(-1.5F, 0, -1.5F, 3, laenge, 3),
          PartPose.offsetAndRotation(x, ay + 6, az, winkel, 0, 0));
    }
  }

  private static void kulisse(PartDefinition wurzel) {
    float boden = 24;
    float wz = 34;     // Wandfront, gleich dem hinteren Rand des Podests
    float wh = 70;
    float oben = -48;

    CubeListBuilder k = CubeListBuilder.create()
        .texOffs(WAND_U, WAND_V).addBox(-wh, oben, wz, 2 * wh, boden - oben, 4);
    // Seitliche Türme mit Dach, Spitze und Zinnen
    for (float sx : new float[]{-1, 1}) {
      // The towers span x -84..-70 and 70..84, directly beside the 140-wide wall, and rise to
      // y=-72.
      float x1 = sx < 0 ? -84 : 52 + 18;
      float breite = 14, tiefe = 12, to = -72;
      k.texOffs(TURM_U, TURM_V).addBox(x1, to, wz - 4, breite, boden - to, tiefe);
      k.texOffs(DACH_U, GELB_V)
          .addBox(x1 - 1, to - 2, wz - 5, breite + 2, 2, tiefe + 2);
      // The spire runs from y=-84 down to the roof at to-2 = -74, a height of 10.
      k.texOffs(0, GOLD_V)
          .addBox(x1 + breite / 2 - 1, -84, wz - 4 + tiefe / 2 - 1, 2, to - 2 - (-84), 2);
      for (int z = 0; z < 2; z++) {
        k.texOffs(0, GOLD_V).addBox(x1 + (z == 0 ? 0 : breite - 3), to - 5, wz - 4, 3, 3, 3);
      }
    }
    // Schriftzug aus 32 Schildspalten über der Wand
    float sz = wz - 3;
    float sd = 4;
    // Subtracting sd from both offsets makes column s's front face sample u 300+4s..304+4s, with
    // its h rows ending at v=296. A column of any height therefore reads the bottom of its own
    // 4-pixel strip.
    for (int s = 0; s < 32; s++) {
      float h = WolkenwischerLampen.schildHoehe(s);
      k.texOffs(SCHILD_U + 4 * s - (int) sd, SCHILD_V_UNTEN - (int) h - (int) sd)
          .addBox(WolkenwischerLampen.spalteX(s), oben - h, sz, sd, h, sd);
    }
    // Fahnen auf dem Schriftzug
    for (int f = 0; f < 9; f++) {
      // Integer division places the flags on columns 2, 5, 9, 12, 16, 19, 23, 26 and 30. The ninth
      // flag reuses the texture of the first, because u wraps at f%8.
      int s = 2 + f * 7 / 2;
      float x = WolkenwischerLampen.spalteX(s) + 2;
      float fuss = oben - WolkenwischerLampen.schildHoehe(s);
      k.texOffs(0, CHROM_V).addBox(x - 0.5F, fuss - 16, sz + 2, 1, 16, 1);
      k.texOffs(64 * (f % 8), FAHNE_V)
          .addBox(x + 0.5F, fuss - 16, sz + 2.25F, 8, 5, 0.5F);
    }
    wurzel.addOrReplaceChild("kulisse", k, PartPose.ZERO);

    // Scheinwerfer auf den Türmen und am Schriftzug
    float[][] spots = {
        {-73, -76, 32},
        {73, -76, 32},
        {-58, oben - WolkenwischerLampen.schildHoehe(1) - 5, sz + 3},
        {58, oben - WolkenwischerLampen.schildHoehe(30) - 5, sz + 3},
    };
    // The first two spotlights sit on the towers and the others 5 above the tops of sign columns 1
    // and 30. The left ones (even i) turn by +0.3 and the right ones by -0.3, so each pair
    // mirrors.
    for (int i = 0; i < spots.length; i++) {
      float[] s = spots[i];
      wurzel.addOrReplaceChild(
          "scheinwerfer_" + i,
          CubeListBuilder.create()
              .texOffs(0, SCHWARZ_V).addBox(-2.5F, -2.5F, -4, 5, 5, 7)
              .texOffs(64, SCHWARZ_V).addBox(-2, -2, -4.5F, 4, 4, 0.5F)
              .texOffs(0, CHROM_V).addBox(-0.5F, 2.5F, -0.5F, 1, 3, 1),
          PartPose.offsetAndRotation(s[0], s[1], s[2], 0.45F, i % 2 == 0 ? 0.3F : -0.3F, 0));
    }
  }

  /**
   * Stern an der Wand, Sterne auf den beiden Masten vor dem Podest und Sterne über den Türmen.
   */
  private static void sterne(PartDefinition wurzel) {
    // The star's 1-deep centre sits at z 32..33, just in front of the wall face at 34.
    stern(wurzel, "wandstern", 0, -16, 32.5F, 16);
    float py = 8;
    for (int i = 0; i < 2; i++) {
      float x = (i == 0 ? -1 : 1) * 70.0F;
      // Each mast runs from the star at y=-44 down to the ground, with a 6×6 foot plate at y=23.
      stern(wurzel, "maststern_" + i, x, -44, -16, 9);
      wurzel.addOrReplaceChild("mast_" + i,
          CubeListBuilder.create().texOffs(0, CHROM_V).addBox(x - 1, -44, -16, 2, 24 - (-44), 2)
              .texOffs(0, STAHL_V).addBox(x - 3, 23, -18, 6, 1, 6), PartPose.ZERO);
      // ±154/2 = ±77 is the centre of each tower (-84..-70 and 70..84). Together with y=-84, this
      // puts the star on the spire tip.
      float tx = (i == 0 ? -1 : 1) * 154.0F / 2.0F;
      stern(wurzel, "turmstern_" + i, tx, -84, 35, 8);
    }
  }

  /**
   * The centre square is 0.84r wide. Each spike is a child that is rotated by a multiple of 72°
   * about z around the star's centre. A spike stacks three narrowing boxes from 0.62r out to the
   * tip at exactly r. A thin box with a different texture sits slightly in front, at z -0.6..-0.4.
   */
  private static void stern(PartDefinition wurzel, String name, float x, float y, float z, float r) {
    PartDefinition s = wurzel.addOrReplaceChild(name,
        CubeListBuilder.create().texOffs(0, GELB_V)
            .addBox(-r * 0.42F, -r * 0.42F, -0.5F, r * 0.84F, r * 0.84F, 1),
        PartPose.offset(x, y, z));
    // Fünf Zacken, gestuft zur Spitze hin schmaler
    for (int i = 0; i < 5; i++) {
      float b = r * 0.56F;
      s.addOrReplaceChild("zacke_" + i,
          CubeListBuilder.create()
              .texOffs(0, GELB_V).addBox(-b / 2, -r * 0.62F, -0.4F, b, r * 0.62F, 0.8F)
              .texOffs(0, GELB_V).addBox(-b / 3.2F, -r * 0.84F, -0.4F, b / 1.6F, r * 0.22F, 0.8F)
              .texOffs(0, GELB_V).addBox(-b / 7, -r, -0.4F, b / 3.5F, r * 0.16F, 0.8F)
              .texOffs(32, GELB_V).addBox(-b / 6, -r * 0.8F, -0.6F, b / 3, r * 0.5F, 0.2F),
          PartPose.rotation(0, 0, (float) (i * Math.PI * 2 / 5)));
    }
  }

  private static void bank(PartDefinition wurzel) {
    float halb = 54;
    float vorn = -6;
    float hinten = 8;
    float lehne = -16;
    float balken = -19;
    CubeListBuilder b = CubeListBuilder.create()
        .texOffs(0, GOLD_V).addBox(-halb, 0, vorn, 2 * halb, 2, hinten - vorn)
        .texOffs(BANKBLENDE_U, BANKBLENDE_V)
        .addBox(-halb, balken, 3, 2 * halb, lehne - balken + 2, 3)
        .texOffs(0, GELB_V).addBox(-halb, lehne + 2, 5, 2 * halb, -lehne - 2, 2);
    // Seitenwangen und Anschluss an die Arme
    for (float sx : new float[]{-1, 1}) {
      // The side cheeks take x -56..-54 and 54..56. The connector sits at the arms' x=±40 and
      // spans z 7..17.5, ending where the arm bearing at z 20±2.5 begins.
      b.texOffs(0, GOLD_V).addBox(sx < 0 ? -halb - 2 : halb, balken, vorn, 2, 2 - balken, hinten - vorn)
          .texOffs(64, CHROM_V)
          .addBox(sx * 40 - 2, -2, hinten - 1, 4, 4, 17.5F - hinten + 1 - -0.0F);
    }

    // 16 Sitze mit Lehne und Sicherheitsbügel
    for (int i = 0; i < 16; i++) {
      // The seat centre is WolkenwischerFahrt.sitzX scaled by 8. The texture u cycles through
      // eight 64-wide blocks.
      float x = (float) (WolkenwischerFahrt.sitzX(i) * 8.0);
      int u = 64 * (i % 8);
      float sy = -4.8F;
      b.texOffs(u, LEHNE_V).addBox(x - 2.9F, sy, -3, 5.8F, 1.5F, 6)
          .texOffs(u, LEHNE_V).addBox(x - 2.9F, lehne, 3, 5.8F, sy - lehne, 1.5F)
          .texOffs(64, CHROM_V).addBox(x - 2.8F, lehne + 1, -4, 5.6F, 1, 7)
          .texOffs(64, CHROM_V).addBox(x - 2.8F, lehne + 2, -4, 0.8F, -8.5F - lehne - 2, 1)
          .texOffs(64, CHROM_V).addBox(x + 2.0F, lehne + 2, -4, 0.8F, -8.5F - lehne - 2, 1)
          .texOffs(64, CHROM_V).addBox(x - 2.8F, -8.5F, -4, 5.6F, 1, 1)
          // Fußstütze
          .texOffs(64, CHROM_V).addBox(x - 2.5F, 1, vorn - 3, 5, 1, 3);
    }

    // Acht Fahnen auf dem Balken über der Lehne
    for (int f = 0; f < 8; f++) {
      // The eight poles are spaced evenly from x=-48 to x=48, in seven steps of 96/7.
      float x = -halb + 6 + f * (2 * halb - 12) / 7.0F;
      b.texOffs(0, CHROM_V)
          .addBox(x - 0.5F, balken - 14, 5, 1, 14, 1)
          .texOffs(64 * ((f + 3) % 8), FAHNE_V)
          .addBox(x + 0.5F, balken - 14, 5.25F, 7, 5, 0.5F);
    }

    // At -π/2, bankX is 28·cos(-π/2), which is close to 0, and bankY is -22.4+28 = 5.6. The bench
    // therefore starts hanging 28 straight below the pivots.
    wurzel.addOrReplaceChild(
        "bank", b, PartPose.offset(bankX(-Math.PI / 2), bankY(-Math.PI / 2), -0.0F));
  }

  /** X-Lage der Bank am Armende beim Armwinkel {@code winkel}. */
  static float bankX(double winkel) {
    // The bench is not rotated; only its offset follows the arm tip, so it stays level while
    // swinging.
    return (float) (28.0 * Math.cos(winkel));
  }

  /** Y-Lage der Bank am Armende beim Armwinkel {@code winkel}. */
  static float bankY(double winkel) {
    return -22.400002F - (float) (28.0 * Math.sin(winkel));
  }

  /** Dreht beide Arme auf den Armwinkel der Fahrt und hängt die Bank an deren Enden. */
  static void bewegen(ModelPart armLinks, ModelPart armRechts, ModelPart bank, double winkel) {
    // Rotating a beam by -a about z carries its tip at x=28 to (28·cos a, -28·sin a), which is the
    // point bankX and bankY return. This keeps the bench on the bearings of both arms.
    double a = WolkenwischerFahrt.armWinkel(winkel);
    armLinks.zRot = (float) -a;
    armRechts.zRot = (float) -a;
    bank.x = bankX(a);
    bank.y = bankY(a);
    bank.z = -0.0F;
  }

  @Override
  public void setupAnim(FahrgeschaeftRenderState state) {
    // klappen multiplies xScale and so depends on the pose being reset first; that is why this
    // call comes before any other change.
    super.setupAnim(state);
    bewegen(armLinks, armRechts, bank, state.winkel);
    // Folding runs after the swing, so it acts on the positions bewegen just set.
    klappen(state.offen);
  }

  /**
   * Each stage reads its own window of offen through Klappen.abschnitt: 0.15–0.5 lowers the fixed
   * parts and arms, 0.5–0.75 shortens the arms, and 0.75–1.0 handles the bench.
   */
  private void klappen(float offen) {
    Klappen.einziehen(bank, Klappen.abschnitt(offen, 0.75F, 1.0F));
    // With a section value t, the arms' length factor is 0.1+0.9t, running from 0.1 at t=0 to 1.0
    // at t=1. It scales x, the axis the beam is built along.
    float arme = 0.1F + 0.9F * Klappen.abschnitt(offen, 0.5F, 0.75F);
    armLinks.xScale *= arme;
    armRechts.xScale *= arme;
    float rest = Klappen.abschnitt(offen, 0.15F, 0.5F);
    Klappen.absenken(armLinks, rest);
    Klappen.absenken(armRechts, rest);
    for (ModelPart f : fest) {
      Klappen.absenken(f, rest);
    }
  }
}
