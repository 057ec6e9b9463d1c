/*
 * Builds the Adlerschwinge ride's geometry once as a layer definition, then poses it on each
 * frame. createBodyLayer makes root parts named "gestell", "bein_0" to "bein_3", "pendel" (with
 * "ring" inside it) and "kulisse". The constructor looks these up by the same names, so any
 * renamed part must change in both places. setupAnim first uses bewegen to set the swing and spin
 * from the ride angle. klappen then lays the fold-up and lowering on top, and it must run second
 * because it subtracts from the xRot that bewegen has just assigned.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AdlerschwingeFahrt;
import io.github.galvoto.schuetzenfest.kirmes.AdlerschwingeLampen;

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
 * Modell der Adlerschwinge: Gestell mit Querbalken, ein Pendel mit drehendem
 * Ring und vier Gondelarmen, dazu die Kulisse mit Schild, Zaun und Wandfeldern.
 */
public class AdlerschwingeModell extends EntityModel<FahrgeschaeftRenderState> {

  /**
   * Layer key baked by the renderer; the same key must register createBodyLayer.
   */
  public static final ModelLayerLocation SCHICHT =
      new ModelLayerLocation(Schuetzenfest.id("adlerschwinge"), "main");

  private static final int LIME_U = 40;
  private static final int LIME_V = 0;

  /**
   * The ring is a child of the pendulum, so it follows the pendulum's swing and adds its own yaw.
   */
  private final ModelPart pendel;
  private final ModelPart ring;
  /** Alle festen Teile: die Beine, das Gestell und die Kulisse. */
  private final ModelPart[] fest;

  public AdlerschwingeModell(ModelPart root) {
    super(root);
    this.pendel = root.getChild("pendel");
    this.ring = this.pendel.getChild("ring");
    // Fetches the legs through the same "bein_" prefix that createBodyLayer numbers them with.
    ModelPart[] beine = Klappen.reihe(root, "bein_");
    // Adds two slots after the legs for the frame and the scenery, so klappen can lower every
    // fixed part in one loop.
    this.fest = Arrays.copyOf(beine, beine.length + 2);
    this.fest[beine.length] = root.getChild("gestell");
    this.fest[beine.length + 1] = root.getChild("kulisse");
  }

  public static LayerDefinition createBodyLayer() {
    MeshDefinition netz = new MeshDefinition();
    PartDefinition wurzel = netz.getRoot();
    // Model Y grows downward, with the ground at 24. The crossbeam axis at -136 is the pivot
    // height for both the pendulum and the tops of the legs.
    final float achse = -136.0F;

    // Gestell: Plattform, Querbalken mit Flanschen, Streben, Saeulen und Affen.
    final float barren = 41.5F;
    final float plattform = 32.0F;
    final float boden = 24.0F;
    final float balkenDurchmesser = 4.0F;
    // Platform is 64 by 64, spanning y 22 to 24. The beam is 2·41.5+12 = 95 wide (x −47.5 to 47.5)
    // and spans y −140 to −132. Each 10-wide flange sits centred on a beam end at x ±41.5.
    CubeListBuilder g = CubeListBuilder.create()
        .texOffs(0, 256).addBox(-plattform, 22.0F, -plattform, 2.0F * plattform, 2.0F, 2.0F * plattform)
        .texOffs(0, 128).addBox(-barren - 6.0F, achse - balkenDurchmesser,
            -balkenDurchmesser, 2.0F * barren + 12.0F, 2.0F * balkenDurchmesser, 2.0F * balkenDurchmesser)
        .texOffs(0, 144).addBox(barren - 5.0F, achse - 7.0F, -7.0F, 10.0F, 14.0F, 14.0F)
        .texOffs(0, 144).addBox(-barren - 5.0F, achse - 7.0F, -7.0F, 10.0F, 14.0F, 14.0F);
    // Each screen sits at z −5 with depth 1, directly in front of the beam's front face at z −4.
    for (float x : AdlerschwingeLampen.BILDSCHIRM_X) {
      g.texOffs(192, 232).addBox(x - 2.0F, achse - 2.0F, -balkenDurchmesser - 1.0F, 4.0F, 3.0F, 1.0F);
    }
    // Builds one column per side at x = ±41.5. Struts run along z at the heights in STREBEN_Y,
    // each with a half-length from strebeHalb.
    for (float seite : new float[] { -1.0F, 1.0F }) {
      float x = seite * barren;
      final float stabDurchmesser = 3.0F;
      for (float y : AdlerschwingeLampen.STREBEN_Y) {
        float halb = AdlerschwingeLampen.strebeHalb(y);
        g.texOffs(40, 0).addBox(x - stabDurchmesser / 2.0F, y - stabDurchmesser / 2.0F, -halb,
            stabDurchmesser, stabDurchmesser, 2.0F * halb);
      }
      // Saeule aus neun Bloecken, darueber der schmale Pfeiler bis unter den Balken
      final float blockSeite = 10.0F;
      final float blockHoehe = 16.0F;
      // Stacks nine 16-high blocks upward from the ground: k=0 spans 8..24 and k=8 spans
      // −120..−104. The texture u cycles through 256, 296, 336 and 376.
      for (int k = 0; k < 9; k++) {
        g.texOffs(256 + 40 * (k % 4), 128)
            .addBox(x - blockSeite / 2.0F, boden - (k + 1) * blockHoehe,
                -blockSeite / 2.0F, blockSeite, blockHoehe, blockSeite);
      }
      // 24 − 9·16 = −120, the top of the block column.
      float maskenOben = boden - 9.0F * blockHoehe;
      final float kappe = -129.0F;
      // The pillar closes the gap from the flange's lower edge at −129 (achse+7) down to the
      // column top. Its height is −120 − (−129) = 9.
      g.texOffs(216, 128).addBox(x - 3.0F, kappe, -3.0F, 6.0F, maskenOben - kappe, 6.0F);
      // The monkeys hang at x ±24, and only the one on the positive side waves.
      affe(g, seite * 24.0F, seite > 0.0F);
    }
    wurzel.addOrReplaceChild("gestell", g, PartPose.ZERO);
    // Vier schraege Beine unter den Balkenenden.
    int n = 0;
    final float beinDurchmesser = 3.5F;
    final float beinLaenge = AdlerschwingeLampen.BEIN_LAENGE + 2.0F;
    // Each leg is two boxes with the same texture, split at 88. Together they cover 0 to
    // beinLaenge.
    final float beinHoch = 88.0F;
    for (float seite : new float[] { -1.0F, 1.0F }) {
      for (float vorn : new float[] { -1.0F, 1.0F }) {
        wurzel.addOrReplaceChild("bein_" + n++, CubeListBuilder.create()
                .texOffs(0, 0).addBox(-beinDurchmesser, 0.0F, -beinDurchmesser, 2.0F * beinDurchmesser, beinHoch, 2.0F * beinDurchmesser)
                .texOffs(0, 0).addBox(-beinDurchmesser, beinHoch, -beinDurchmesser, 2.0F * beinDurchmesser, beinLaenge - beinHoch, 2.0F * beinDurchmesser),
            PartPose.offsetAndRotation(seite * barren, achse, 0.0F,
                vorn * AdlerschwingeLampen.BEIN_WINKEL, 0.0F, 0.0F));
      }
    }

    // Pendel: Antriebsrahmen an der Achse und zwei Gurte hinab zum Ring.
    final float seilOben = 140.0F;
    // gurtBis = 140 − 6 = 134. This is exactly the top of the ring hub (ringOben 140 plus its −6
    // top), so the straps end where the ring begins.
    final float ab = -6.0F;
    final float gurt = 3.5F;
    final float armDurchmesser = 3.0F;
    final float gurtAb = 7.0F;
    final float gurtBis = seilOben + ab;
    // The pendulum pivots at the beam axis, so xRot swings everything below it. Each strap runs
    // from y 7 down to 134, a length of 127.
    PartDefinition pd = wurzel.addOrReplaceChild("pendel", CubeListBuilder.create()
            .texOffs(128, 448).addBox(-10.0F, -9.0F, -2.0F, 20.0F, 18.0F, 4.0F)
            .texOffs(40, 0).addBox(-gurt - armDurchmesser / 2.0F, gurtAb, -armDurchmesser / 2.0F, armDurchmesser, gurtBis - gurtAb, armDurchmesser)
            .texOffs(40, 0).addBox(gurt - armDurchmesser / 2.0F, gurtAb, -armDurchmesser / 2.0F, armDurchmesser, gurtBis - gurtAb, armDurchmesser),
        PartPose.offset(0.0F, achse, 0.0F));
    // Gitter zwischen den beiden Gurten
    gitter(pd, "a", 2.0F * (gurt - armDurchmesser / 2.0F), 8.0F, gurtAb, gurtBis - gurtAb, 2.0F);
    gondel(pd);
    kulisse(wurzel);
    return LayerDefinition.create(netz, 512, 512);
  }

  /**
   * Der Ring am Pendelende samt vier Gondelarmen, je mit Traeger, Lampe,
   * zwei Seilen und vier Sitzen.
   */
  private static void gondel(PartDefinition pendel) {
    // ringOben must match gurtBis in createBodyLayer plus the hub's −6 offset, or the straps and
    // ring separate.
    final float ringOben = 140.0F;     // Y im Pendel, wo der Ring sitzt
    final float nh = 6.0F;
    final float no = -6.0F;
    // The hub is 12×8×12 from y −6 to 2, with a 16×16 collar 1 thick on top.
    PartDefinition rd = pendel.addOrReplaceChild("ring", CubeListBuilder.create()
            .texOffs(0, 448).addBox(-nh, no, -nh, 2.0F * nh, 8.0F, 2.0F * nh)
            .texOffs(40, 0).addBox(-nh - 2.0F, no - 1.0F, -nh - 2.0F,
                2.0F * nh + 4.0F, 1.0F, 2.0F * nh + 4.0F),
        PartPose.offset(0.0F, ringOben, 0.0F));
    final float gurtAbstand = 2.5F;
    final float gurtDicke = 2.0F;
    final float armAb = -5.0F;
    final float traegerZ = 27.0F;
    final float traegerDicke = 4.0F;
    final float traegerHalb = 18.0F;
    final float traegerOben = -6.0F;
    final float lampeHalb = 3.0F;
    // innen = 27 − 2 = 25 is the inner face of the carrier. Each arm strap therefore runs from z
    // −25 across 19 to the hub edge at −6.
    final float innen = traegerZ - traegerDicke / 2.0F;
    // Each rope leaves the arm at z −4 and reaches a carrier end 18 across and 23 back. Its length
    // is hypot(18, 23) ≈ 29.2, and its yaw is atan2(18, 23) ≈ 0.66 rad.
    final float seilLang = (float) Math.hypot(traegerHalb, traegerZ - 4.0F);
    final float seilWinkel = (float) Math.atan2(traegerHalb, traegerZ - 4.0F);
    for (int a = 0; a < 4; a++) {
      // The arm's yaw comes from the same armwinkel used by the ride logic. It is negated when
      // applied as yRot.
      float b = (float) AdlerschwingeFahrt.armwinkel(a);
      PartDefinition armTeil = rd.addOrReplaceChild("gondelarm_" + a, CubeListBuilder.create()
              .texOffs(40, 0).addBox(-gurtAbstand - gurtDicke / 2.0F, armAb, -innen, gurtDicke, 3.0F, innen - nh)
              .texOffs(40, 0).addBox(gurtAbstand - gurtDicke / 2.0F, armAb, -innen, gurtDicke, 3.0F, innen - nh)
              .texOffs(40, 0).addBox(-traegerHalb, traegerOben, -traegerZ - traegerDicke / 2.0F, 2.0F * traegerHalb, 4.0F, traegerDicke)
              .texOffs(128, 144).addBox(-lampeHalb, traegerOben - 6.0F, -traegerZ - traegerDicke / 2.0F,
                2.0F * lampeHalb, 6.0F, traegerDicke),
          PartPose.rotation(0.0F, -b, 0.0F));
      // Lattice between the arm straps, which are 5 apart. Starting at z −6 and running 19 with a
      // step of 6, it gives floor(3.17) = 3 struts, at z −9, −15 and −21. The fixed y −3.5 is the
      // middle of the straps (−5 to −2).
      gitterZ(armTeil, "d", 2.0F * gurtAbstand, 6.0F, -nh, innen - nh, 1.5F);
      // Zwei Seile vom Arm schraeg zu den Traegerenden
      for (float s : new float[] { -1.0F, 1.0F }) {
        // The two ropes are named seil_0 and seil_1, so they stay distinct children of the same
        // arm.
        armTeil.addOrReplaceChild("seil_" + (s < 0.0F ? 0 : 1),
            CubeListBuilder.create().texOffs(0, 176).addBox(-0.5F, -0.5F, -seilLang, 1.0F, 1.0F, seilLang),
            PartPose.offsetAndRotation(0.0F, traegerOben + 0.5F, -4.0F, 0.0F, -s * seilWinkel, 0.0F));
      }
      // platz = a·4 + j numbers the seats 0 to 15 across all arms. This keeps the child names
      // unique and lets sitzVersatz give each seat its own x offset, scaled by 8.
      for (int j = 0; j < 4; j++) {
        int platz = a * 4 + j;
        float t = (float) (AdlerschwingeFahrt.sitzVersatz(platz) * 8.0);
        armTeil.addOrReplaceChild("sitz_" + platz, sitz(),
            PartPose.offsetAndRotation(t, 14.0F, -22.0F,
                0.0F, (float) Math.PI, 0.0F));
      }
    }
  }

  /** Ein Sitz mit Boden, Lehne, Kopfstuetze, Seitenteilen und Buegel. */
  private static CubeListBuilder sitz() {
    // Coordinates are relative to the seat pivot. The floor is at y −4, and the backrest with its
    // headrest rises to −16.
    return CubeListBuilder.create()
        .texOffs(0, 384).addBox(-3.5F, -4.0F, -4.0F, 7.0F, 1.0F, 7.0F)
        .texOffs(128, 384).addBox(-3.5F, -4.0F, -5.0F, 7.0F, 2.0F, 1.0F)
        .texOffs(32, 384).addBox(-3.5F, -12.0F, 3.0F, 7.0F, 8.0F, 1.0F)
        .texOffs(48, 384).addBox(-2.5F, -15.0F, 2.5F, 5.0F, 3.0F, 2.0F)
        .texOffs(128, 384).addBox(-3.5F, -16.0F, 3.0F, 1.0F, 2.0F, 1.0F)
        .texOffs(128, 384).addBox(2.5F, -16.0F, 3.0F, 1.0F, 2.0F, 1.0F)
        .texOffs(64, 384).addBox(-4.5F, -10.0F, -1.0F, 1.0F, 6.0F, 5.0F)
        .texOffs(64, 384).addBox(3.5F, -10.0F, -1.0F, 1.0F, 6.0F, 5.0F)
        // Haltebuegel
        .texOffs(80, 384).addBox(-3.0F, -12.0F, -4.0F, 1.0F, 1.0F, 7.0F)
        .texOffs(80, 384).addBox(2.0F, -12.0F, -4.0F, 1.0F, 1.0F, 7.0F)
        .texOffs(80, 384).addBox(-3.0F, -12.0F, -4.0F, 1.0F, 6.0F, 1.0F)
        .texOffs(80, 384).addBox(2.0F, -12.0F, -4.0F, 1.0F, 6.0F, 1.0F)
        .texOffs(80, 384).addBox(-3.0F, -6.0F, -4.0F, 6.0F, 1.0F, 1.0F);
  }

  /** Zickzack-Gitter entlang y, Staebe wechselnd geneigt. */
  private static void gitter(PartDefinition traeger, String name, float spann, float schritt, float ab, float laenge, float dicke) {
    // Each strut is the diagonal of one step: length hypot(spann, schritt), tilted by atan2(spann,
    // schritt). Struts are centred at the middle of each step and alternate between +winkel and
    // −winkel about Z, which makes the zigzag. If laenge is shorter than schritt, n is 0 and
    // nothing is added. Children are named name+k, and addOrReplaceChild replaces any child with
    // the same name, so prefixes must not collide.
    float l = (float) Math.hypot(spann, schritt);
    float winkel = (float) Math.atan2(spann, schritt);
    int n = (int) Math.floor(laenge / schritt);
    for (int k = 0; k < n; k++) {
      float y = ab + k * schritt + schritt / 2.0F;
      traeger.addOrReplaceChild(name + k,
          CubeListBuilder.create().texOffs(40, 0).addBox(-dicke / 2.0F, -l / 2.0F, -dicke / 2.0F, dicke, l, dicke),
          PartPose.offsetAndRotation(0.0F, y, 0.0F, 0.0F, 0.0F, (k % 2 == 0 ? 1 : -1) * winkel));
    }
  }

  /** Wie {@link #gitter}, nur entlang -z (die Gondelarme). */
  private static void gitterZ(PartDefinition traeger, String name, float spann, float schritt, float ab, float laenge, float dicke) {
    // Uses the same diagonal and alternating tilt as gitter, but rotates about Y.
    float l = (float) Math.hypot(spann, schritt);
    float winkel = (float) Math.atan2(spann, schritt);
    int n = (int) Math.floor(laenge / schritt);
    for (int k = 0; k < n; k++) {
      // Steps go toward negative z from ab, each strut centred in its step.
      float z = ab - k * schritt - schritt / 2.0F;
      traeger.addOrReplaceChild(name + k,
          CubeListBuilder.create().texOffs(40, 0).addBox(-dicke / 2.0F, -dicke / 2.0F, -l / 2.0F, dicke, dicke, l),
          PartPose.offsetAndRotation(0.0F, -3.5F, z, 0.0F,
              (k % 2 == 0 ? 1 : -1) * winkel, 0.0F));
    }
  }

  /** Ein am Seil unter dem Balken haengender Affe; winkt er, steht ein Arm zur Seite ab. */
  private static void affe(CubeListBuilder g, float x, boolean winkt) {
    // achse repeats the axis value from createBodyLayer and must stay equal to it. The rope starts
    // at the beam underside at −132, and the head begins 10 below it, at −122.
    final float achse = -136.0F;
    final float seil = 10.0F;
    final float kopf = achse + 4.0F + seil;
    // The upper arm reaches from beside the head up along the rope, as if holding it. The body and
    // legs hang below, and a thin tail sits behind.
    g.texOffs(184, 144).addBox(x - 0.5F, achse + 4.0F, -0.5F, 1.0F, seil, 1.0F)
        .texOffs(376, 384).addBox(x - 3.0F, kopf - 4.0F, -1.0F, 2.0F, 8.0F, 2.0F)
        .texOffs(352, 384).addBox(x - 2.5F, kopf, -3.0F, 5.0F, 5.0F, 5.0F)
        .texOffs(352, 396).addBox(x - 3.0F, kopf + 5.0F, -2.0F, 6.0F, 8.0F, 4.0F)
        .texOffs(376, 396).addBox(x - 3.0F, kopf + 13.0F, -1.0F, 2.0F, 6.0F, 2.0F)
        .texOffs(376, 396).addBox(x + 1.0F, kopf + 13.0F, -1.0F, 2.0F, 6.0F, 2.0F)
        .texOffs(388, 384).addBox(x + 2.0F, kopf + 9.0F, 2.0F, 1.0F, 8.0F, 1.0F);
    // A waving monkey holds its second arm straight out from x+3 to x+11; otherwise it raises that
    // arm beside the first.
    if (winkt) {
      g.texOffs(376, 384).addBox(x + 3.0F, kopf + 6.0F, -1.0F, 8.0F, 2.0F, 2.0F);
    } else {
      g.texOffs(376, 384).addBox(x + 1.0F, kopf - 4.0F, -1.0F, 2.0F, 8.0F, 2.0F);
    }
  }

  /** Kulisse: Schildmasten, Tor, Zaun, Kasse, Totems, Wandfelder, Scheinwerfer und das Schild. */
  private static void kulisse(PartDefinition wurzel) {
    // boden repeats the ground value from createBodyLayer.
    final float boden = 24.0F;
    CubeListBuilder k = CubeListBuilder.create();
    final float schildHalb = 44.0F;
    final float schildUnten = -154.0F;
    final float motorOben = -143.0F;
    // The two sign masts run from schildUnten −154 down to −143, a height of 11, just inside the
    // sign's ±44 edges.
    k.texOffs(0, 144).addBox(-schildHalb + 1.0F, schildUnten, -1.0F, 2.0F, motorOben - schildUnten, 2.0F)
        .texOffs(0, 144).addBox(schildHalb - 3.0F, schildUnten, -1.0F, 2.0F, motorOben - schildUnten, 2.0F);
    // Eingangstor
    final float torZ = -190.0F;
    final float torHoehe = 32.0F;
    final float torX = 22.0F;
    // The posts span y −8 to 24, and the crossbeam sits on top of them at −14, which is 24 − 32 −
    // 6.
    final float balken = boden - torHoehe - 6.0F;
    k.texOffs(256, 64).addBox(-torX - 2.0F, boden - torHoehe, torZ, 4.0F, torHoehe, 4.0F)
        .texOffs(256, 64).addBox(torX - 2.0F, boden - torHoehe, torZ, 4.0F, torHoehe, 4.0F)
        .texOffs(384, 64).addBox(-torX - 4.0F, balken, torZ, 2.0F * torX + 8.0F, 6.0F, 4.0F)
        .texOffs(416, 128).addBox(-18.0F, balken - 12.0F, torZ + 1.0F, 36.0F, 12.0F, 2.0F)
        .texOffs(256, 0).addBox(-20.0F, balken - 12.0F - 3.0F, torZ + 0.5F, 40.0F, 3.0F, 3.0F);
    // Zaun in Stuecken von hoechstens 24 entlang der laengeren Seite
    for (float[] z : AdlerschwingeLampen.ZAUN) {
      final float zaunHoehe = 14.0F;
      // Reads each entry as x0, x1, z0, z1 and tiles along the longer extent. The last piece is
      // clipped by min: a span of 60 gives pieces of 24, 24 and 12.
      if (z[1] - z[0] > z[3] - z[2]) {
        for (float x = z[0]; x < z[1]; x += 24.0F) {
          k.texOffs(256, 384).addBox(x, boden - zaunHoehe, z[2], Math.min(24.0F, z[1] - x), zaunHoehe, z[3] - z[2]);
        }
      } else {
        for (float zz = z[2]; zz < z[3]; zz += 24.0F) {
          k.texOffs(256, 384).addBox(z[0], boden - zaunHoehe, zz, z[1] - z[0], zaunHoehe, Math.min(24.0F, z[3] - zz));
        }
      }
    }
    // Kassenhaeuschen mit gestuftem Dach
    final float kasseHalb = 6.0F;
    final float kasseX = -36.0F;
    final float kasseZ = -183.5F;
    final float kasseHoehe = 24.0F;
    // The booth, then three roof tiers, each 2 high and successively narrower (16, 12, 6).
    k.texOffs(256, 320).addBox(kasseX - kasseHalb, boden - kasseHoehe, kasseZ - kasseHalb,
            2.0F * kasseHalb, kasseHoehe, 2.0F * kasseHalb)
        .texOffs(304, 320).addBox(kasseX - kasseHalb - 2.0F, boden - kasseHoehe - 2.0F, kasseZ - kasseHalb - 2.0F,
            2.0F * kasseHalb + 4.0F, 2.0F, 2.0F * kasseHalb + 4.0F)
        .texOffs(304, 320).addBox(kasseX - kasseHalb, boden - kasseHoehe - 4.0F, kasseZ - kasseHalb,
            2.0F * kasseHalb, 2.0F, 2.0F * kasseHalb)
        .texOffs(304, 320).addBox(kasseX - kasseHalb + 3.0F, boden - kasseHoehe - 6.0F, kasseZ - kasseHalb + 3.0F,
            2.0F * kasseHalb - 6.0F, 2.0F, 2.0F * kasseHalb - 6.0F);
    // Vier Totems mit Fahne an den Ecken
    final float totemHalb = 3.5F;
    final float totemStueck = 16.0F;
    int totem = 0;
    for (float sx : new float[] { -1.0F, 1.0F }) {
      for (float sz : new float[] { -1.0F, 1.0F }) {
        float x = sx * 40.0F;
        float z = sz * 74.0F;
        for (int m = 0; m < 3; m++) {
          // Three 16-high blocks stacked from the ground up to 24 − 48 = −24. These match the
          // "oben" value used for the cap.
          k.texOffs(256 + 28 * m, 160).addBox(x - totemHalb, boden - (m + 1) * totemStueck, z - totemHalb,
              2.0F * totemHalb, totemStueck, 2.0F * totemHalb);
        }
        float oben = boden - 48.0F;
        k.texOffs(64, 448).addBox(x - totemHalb - 1.0F, oben - 3.0F, z - totemHalb - 1.0F,
                2.0F * totemHalb + 2.0F, 3.0F, 2.0F * totemHalb + 2.0F)
            .texOffs(0, 144).addBox(x - 0.5F, oben - 3.0F - 12.0F, z - 0.5F, 1.0F, 12.0F, 1.0F)
            .texOffs(384, 320 + 6 * totem).addBox(x, oben - 3.0F - 12.0F, z - 0.5F, 6.0F, 4.0F, 1.0F);
        totem++;
      }
    }
    // Wandfelder mit Abdeckung
    final float wz = 188.0F;
    for (int f = 0; f < 4; f++) {
      float x = AdlerschwingeLampen.wandFeldX(f);
      float oben = boden - AdlerschwingeLampen.WAND_HOCH[f];
      // Each of the four panels gets its own height from WAND_HOCH and its own texture column, 52
      // apart in u. A 3-high cover overhangs the panel by 1 toward the ride.
      k.texOffs(256 + 52 * f, 256).addBox(x, oben, wz, 22.0F, AdlerschwingeLampen.WAND_HOCH[f], 4.0F)
          .texOffs(256, 0).addBox(x, oben - 3.0F, wz - 1.0F, 22.0F, 3.0F, 5.0F);
    }
    final float schein = 2.5F;
    for (float x : AdlerschwingeLampen.SCHEINWERFER_X) {
      k.texOffs(160, 144).addBox(x - schein, boden - 4.0F, 178.0F, 2.0F * schein, 4.0F, 2.0F * schein);
    }
    // Every box has been added to k before this call registers it. The sign is then attached as a
    // child, so lowering the scenery lowers the sign too.
    PartDefinition kulisse = wurzel.addOrReplaceChild("kulisse", k, PartPose.ZERO);
    // Schild mit Rahmen und Leuchtschrift, geneigt ueber dem Antrieb
    final float h = 24.0F;
    final float rand = 3.0F;
    final float d = 2.0F;
    // The sign face spans y −24 to 0 above its pivot. The frame covers the top and both sides but
    // not the bottom edge.
    CubeListBuilder s = CubeListBuilder.create()
        .texOffs(256, 192).addBox(-schildHalb, -h, -d, 2.0F * schildHalb, h, 2.0F * d)
        .texOffs(256, 0).addBox(-schildHalb - rand, -h - rand, -d - 0.5F, 2.0F * schildHalb + 2.0F * rand, rand, 2.0F * d + 1.0F)
        .texOffs(256, 0).addBox(-schildHalb - rand, -h, -d - 0.5F, rand, h, 2.0F * d + 1.0F)
        .texOffs(256, 0).addBox(schildHalb, -h, -d - 0.5F, rand, h, 2.0F * d + 1.0F);
    final float sp = AdlerschwingeLampen.SCHRIFT_PUNKT;
    for (float[] punkt : AdlerschwingeLampen.schriftPunkte()) {
      // Lettering dots sit at z −3, directly in front of the face at −2.
      s.texOffs(448, 224).addBox(punkt[0] - sp / 2.0F, punkt[1] - sp / 2.0F, -d - 1.0F, sp, sp, 1.0F);
    }
    // The pivot is on the sign's lower edge at −154, so SCHILD_NEIGUNG tilts the sign about that
    // edge.
    PartDefinition schild = kulisse.addOrReplaceChild("schild", s,
        PartPose.offsetAndRotation(0.0F, schildUnten, 0.0F, AdlerschwingeLampen.SCHILD_NEIGUNG, 0.0F, 0.0F));
    // −h − rand = −27 is the top of the frame rail, so the gorilla stands on it.
    gorilla(schild, -h - rand);
  }

  /** Gorilla auf dem Schild, beide Arme schraeg nach oben. */
  private static void gorilla(PartDefinition schild, float fuss) {
    PartDefinition g = schild.addOrReplaceChild("gorilla", CubeListBuilder.create()
            .texOffs(472, 416).addBox(-9.0F, -8.0F, -3.0F, 6.0F, 8.0F, 7.0F)
            .texOffs(472, 416).addBox(3.0F, -8.0F, -3.0F, 6.0F, 8.0F, 7.0F)
            .texOffs(416, 404).addBox(-9.0F, -24.0F, -5.0F, 18.0F, 16.0F, 10.0F)
            .texOffs(416, 384).addBox(-6.0F, -34.0F, -6.0F, 12.0F, 10.0F, 10.0F)
            .texOffs(416, 432).addBox(-6.0F, -32.0F, -8.0F, 12.0F, 2.0F, 2.0F),
        PartPose.offset(0.0F, fuss, 0.0F));
    for (float seite : new float[] { -1.0F, 1.0F }) {
      // Each arm pivots at a shoulder at x ±10, y −22 and is rolled ±35° about Z, tilting the two
      // arms in opposite directions.
      g.addOrReplaceChild(seite < 0.0F ? "arm_l" : "arm_r", CubeListBuilder.create()
              .texOffs(472, 384).addBox(-3.0F, -14.0F, -3.0F, 6.0F, 14.0F, 6.0F)
              .texOffs(472, 404).addBox(-3.5F, -20.0F, -3.5F, 7.0F, 6.0F, 7.0F),
          PartPose.offsetAndRotation(seite * 10.0F, -22.0F, 0.0F, 0.0F, 0.0F,
              seite * (float) Math.toRadians(35.0)));
    }
  }

  // ---- Laufen --------------------------------------------------------------

  /** Pendelausschlag und Ringdrehung aus dem Fahrtwinkel setzen. */
  static void bewegen(ModelPart pendel, ModelPart ring, double winkel) {
    // Both values are assigned rather than added, so each frame starts from the ride angle alone.
    // klappen then works on top of them.
    pendel.xRot = (float) -AdlerschwingeFahrt.ausschlag(winkel);
    ring.yRot = (float) -AdlerschwingeFahrt.ringDrehung(winkel);
  }

  @Override
  public void setupAnim(FahrgeschaeftRenderState state) {
    // Runs before bewegen and klappen, so the custom pose is set after the base class has handled
    // the state.
    super.setupAnim(state);
    bewegen(pendel, ring, state.winkel);
    klappen(state.offen);
  }

  /** Auf- und Abbau in drei Abschnitten des Offen-Werts. */
  private void klappen(float offen) {
    // Ring einziehen
    Klappen.einziehen(ring, Klappen.abschnitt(offen, 0.75F, 1.0F));
    // Pendel um eine Vierteldrehung hochklappen
    pendel.xRot -= (1.0F - Klappen.abschnitt(offen, 0.45F, 0.75F)) * ((float) Math.PI / 2.0F);
    // Pendel und feste Teile absenken
    float rest = Klappen.abschnitt(offen, 0.15F, 0.45F);
    // The same rest value drives the pendulum and every fixed part, so they sink together.
    Klappen.absenken(pendel, rest);
    for (ModelPart f : fest) Klappen.absenken(f, rest);
  }
}
