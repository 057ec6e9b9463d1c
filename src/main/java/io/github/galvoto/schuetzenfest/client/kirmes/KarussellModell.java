package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.KarussellGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.KarussellLampen;
import io.github.galvoto.schuetzenfest.kirmes.KarussellMasse;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Das Karussell. Das Drehteil mit Pferden, Kutschen, Lampen, Dach und Kuppel dreht sich; Mittelbau, Orgel und
 * Kasse stehen still.
 */
public class KarussellModell extends EntityModel<FahrgeschaeftRenderState> {

	public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("karussell"), "main");

	/**
	 * The three six-entry tables are indexed by place, and MAEHNE pairs with FELL by index.
	 */
	private static final KarussellMasse.Feld[] FELL = new KarussellMasse.Feld[]{KarussellMasse.Feld.FELL_0, KarussellMasse.Feld.FELL_1, KarussellMasse.Feld.FELL_2, KarussellMasse.Feld.FELL_3, KarussellMasse.Feld.FELL_4, KarussellMasse.Feld.FELL_5};
	private static final KarussellMasse.Feld[] SATTEL = new KarussellMasse.Feld[]{KarussellMasse.Feld.SATTEL_0, KarussellMasse.Feld.SATTEL_1, KarussellMasse.Feld.SATTEL_2, KarussellMasse.Feld.SATTEL_3, KarussellMasse.Feld.SATTEL_4, KarussellMasse.Feld.SATTEL_5};
	private static final KarussellMasse.Feld[] MAEHNE = new KarussellMasse.Feld[]{KarussellMasse.Feld.GOLD, KarussellMasse.Feld.WEISS, KarussellMasse.Feld.BLOND, KarussellMasse.Feld.SCHWARZ, KarussellMasse.Feld.SCHWARZ, KarussellMasse.Feld.WEISS};
	private static final KarussellMasse.Feld[] BLENDEN = new KarussellMasse.Feld[]{KarussellMasse.Feld.BLENDE_0, KarussellMasse.Feld.BLENDE_1, KarussellMasse.Feld.BLENDE_2, KarussellMasse.Feld.BLENDE_3, KarussellMasse.Feld.BLENDE_4, KarussellMasse.Feld.BLENDE_5};

	/** Die Dachbahnen, rot und weiss, je aus drei Stuecken. */
	private static final KarussellMasse.Feld[][] DACH = new KarussellMasse.Feld[][]{
		{KarussellMasse.Feld.DACH_ROT_0, KarussellMasse.Feld.DACH_ROT_1, KarussellMasse.Feld.DACH_ROT_2},
		{KarussellMasse.Feld.DACH_WEISS_0, KarussellMasse.Feld.DACH_WEISS_1, KarussellMasse.Feld.DACH_WEISS_2},
	};
	private final ModelPart drehteil;
	private final ModelPart[] pferde = new ModelPart[36];
	private final ModelPart[] kutschen = new ModelPart[12];

	/** Strahl, Blende und Krone jeder Lampe, je drei hintereinander. */
	private final ModelPart[] schirm = new ModelPart[36];

	/** Die Dachbahnen. */
	private final ModelPart[] dach = new ModelPart[24];

	/** Schurz, Rand und Himmelrand je Abschnitt. */
	private final ModelPart[] rand = new ModelPart[24];

	/** Mittelbau, Orgel, Kasse — die Teile, die sich nicht mitdrehen. */
	private final ModelPart[] fest = new ModelPart[14];

	public KarussellModell(ModelPart root) {
		super(root);
		this.drehteil = root.getChild("drehteil");
		// Only places for which KarussellMasse.pferd is true get a part; the others stay null, so
		// every later loop over pferde must skip nulls. The test must match the one in
		// createBodyLayer, or getChild looks for a child that was never added.
		for (int p = 0; p < pferde.length; p++) {
			if (KarussellMasse.pferd(p))
				pferde[p] = drehteil.getChild(pferdName(p));
		}
		// The same rule holds for the kutschen: kutschenStrahl here and in createBodyLayer must
		// agree.
		for (int s = 0; s < kutschen.length; s++) {
			if (KarussellGeometrie.kutschenStrahl(s))
				kutschen[s] = drehteil.getChild(kutscheName(s));
		}
		// schirm holds strahl, blende and krone at 3k, 3k + 1 and 3k + 2. fest[0] to fest[11] are
		// the mittel sides, children of root, so the drehteil's rotation does not carry them.
		for (int k = 0; k < 12; k++) {
			schirm[3 * k] = drehteil.getChild(KarussellLampen.strahl(k));
			schirm[3 * k + 1] = drehteil.getChild(KarussellLampen.blende(k));
			schirm[3 * k + 2] = drehteil.getChild(KarussellLampen.krone(k));
			fest[k] = root.getChild(KarussellLampen.mittel(k));
		}
		// These names must match those given in orgel() and kasse().
		fest[12] = root.getChild("orgel");
		fest[13] = root.getChild("kasse");
		for (int j = 0; j < dach.length; j++) {
			dach[j] = drehteil.getChild(KarussellLampen.dach(j));
		}
		for (int j = 0; j < rand.length; j++) {
			rand[j] = drehteil.getChild(KarussellLampen.ring(j));
		}
	}

	static String pferdName(int platz) {
		return "pferd_" + platz;
	}

	static String kutscheName(int strahl) {
		return "kutsche_" + strahl;
	}

	/** Macht aus einer Pose der Masse eine PartPose. */
	static PartPose pose(KarussellMasse.Pose p) {
		return PartPose.offsetAndRotation(p.x(), p.y(), p.z(), p.xRot(), p.yRot(), p.zRot());
	}

	/** Ein Feld als Kasten an die gegebene Position; die Kantenmasse kommen aus dem Feld. */
	private static CubeListBuilder kasten(CubeListBuilder b, KarussellMasse.Feld f, float x, float y, float z) {
		return b.texOffs(f.u(), f.v()).addBox(x, y, z, f.b(), f.h(), f.t());
	}

	/** Ein Kasten mit der Textur des Feldes und frei gewaehlten Massen. */
	private static CubeListBuilder flaeche(CubeListBuilder b, KarussellMasse.Feld f,
										   float x, float y, float z, float bx, float by, float bz) {
		return b.texOffs(f.u(), f.v()).addBox(x, y, z, bx, by, bz);
	}

	public static LayerDefinition createBodyLayer() {
		var netz = new MeshDefinition();
		var wurzel = netz.getRoot();

		mittelbau(wurzel);
		orgel(wurzel);
		kasse(wurzel);

		// The drehteil carries one kuppel cross from scheibenUndKuppel. kuppel_45 adds a copy
		// turned by 0.7853982 rad, which is π/4, giving eight arms per stage.
		var dreh = wurzel.addOrReplaceChild("drehteil", scheibenUndKuppel(), PartPose.ZERO);

		/** Eine zweite Kuppel, um 45 Grad gedreht. */
		dreh.addOrReplaceChild("kuppel_45", kuppel(CubeListBuilder.create()),
			PartPose.rotation(0.0F, 0.7853982F, 0.0F));

		/** Der Saum: Schurz, Rand und Himmelrand je Abschnitt. */
		for (int j = 0; j < 24; j++) {
			dreh.addOrReplaceChild(KarussellLampen.ring(j), ring(j), pose(KarussellMasse.ring(j)));
		}

		/** Die Dachbahnen. */
		for (int j = 0; j < 24; j++) {
			dreh.addOrReplaceChild(KarussellLampen.dach(j), dachbahn(j), pose(KarussellMasse.dach(j)));
		}

		/** Zwoelf Strahlen mit Schild, Blende und Krone. */
		for (int k = 0; k < 12; k++) {
			var strahl = CubeListBuilder.create();
			kasten(strahl, KarussellMasse.Feld.STRAHL, -1.0F, -12.0F, -43.0F);
			kasten(strahl, KarussellMasse.Feld.SCHILD, -3.0F, -34.0F, -45.0F);
			dreh.addOrReplaceChild(KarussellLampen.strahl(k), strahl, pose(KarussellMasse.strahl(k)));

			/** Die Blende und der Behang darunter. */
			var blende = CubeListBuilder.create();
			// Twelve strahlen cycle through six blenden, so strahl k and strahl k + 6 share one.
			kasten(blende, BLENDEN[k % BLENDEN.length], -11.6F, -32.0F, -43.5F);
			kasten(blende, KarussellMasse.Feld.BEHANG, -11.6F, -12.0F, -43.8F);
			dreh.addOrReplaceChild(KarussellLampen.blende(k), blende, pose(KarussellMasse.blende(k)));

			/** Die Krone mit ihrem Kamm. */
			var krone = CubeListBuilder.create();
			kasten(krone, k % 2 == 0 ? KarussellMasse.Feld.KRONE_SPIEGEL : KarussellMasse.Feld.KRONE_ROT,
				-3.25F, -54.0F, -12.8F);
			// The kamm is centred on x by half its width and starts 0.1 further out in z than the
			// krone, so their front faces do not share one plane.
			kasten(krone, KarussellMasse.Feld.KRONENKAMM,
				-KarussellMasse.Feld.KRONENKAMM.b() / 2.0F, -58.0F, -12.900001F);
			dreh.addOrReplaceChild(KarussellLampen.krone(k), krone, pose(KarussellMasse.krone(k)));
		}

		/** Pferde und Kutschen. */
		for (int p = 0; p < 36; p++) {
			if (KarussellMasse.pferd(p))
				pferd(dreh, p);
		}
		for (int s = 0; s < 12; s++) {
			if (KarussellGeometrie.kutschenStrahl(s))
				kutsche(dreh, s);
		}

		// 512 × 256 is the texture size, and every Feld's u and v must lie inside it.
		return LayerDefinition.create(netz, 512, 256);
	}

	/** Boden, Himmel, Stangen, Kuppel und Knauf des Drehteils. */
	private static CubeListBuilder scheibenUndKuppel() {
		var b = CubeListBuilder.create();

		/** Boden- und Himmelscheibe aus Spalten. */
		for (var s : KarussellMasse.spalten(KarussellMasse.Feld.BODEN_BILD)) {
			// The boden spans y 20 to 23 and the himmel -13 to -12. Stangen, strahlen and
			// mittelbau start at -12, while the sockel and the kutschen rest on 20.
			b.texOffs(s.u(), s.v()).addBox(s.x(), 20.0F, -s.halb(), 4.0F, 3.0F, s.tiefe());
		}
		for (var s : KarussellMasse.spalten(KarussellMasse.Feld.HIMMEL_BILD)) {
			b.texOffs(s.u(), s.v()).addBox(s.x(), -13.0F, -s.halb(), 4.0F, 1.0F, s.tiefe());
		}

		/** Je Pferd eine Stange mit zwei goldenen Ringen. */
		float hoehe = 32.0F;
		for (int p = 0; p < 36; p++) {
			if (KarussellMasse.pferd(p)) {
				float[] st = KarussellMasse.stangeLage(p);
				kasten(b, KarussellMasse.Feld.STANGE, st[0] - 0.5F, -12.0F, st[1] - 0.5F);
				flaeche(b, KarussellMasse.Feld.GOLD, st[0] - 1.0F, -12.0F, st[1] - 1.0F, 2.0F, 1.5F, 2.0F);
				// The second ring lies at -12 + 32 × 0.3 = -2.4, which is 9.6 below the first.
				flaeche(b, KarussellMasse.Feld.GOLD, st[0] - 0.75F, -12.0F + hoehe * 0.3F, st[1] - 0.75F,
					1.5F, 1.0F, 1.5F);
			}
		}

		kuppel(b);

		/** Der Knauf auf der Kuppel und der Stab fuer den Wimpel. */
		float knaufFuss = KarussellMasse.KUPPEL_OBEN[KarussellMasse.KUPPEL_OBEN.length - 1];
		// The height knaufFuss + 72 bridges from y -72 down to the top of the last kuppel stage.
		// KUPPEL_OBEN must not be empty, and its last value must be greater than -72 for the
		// height to be positive.
		flaeche(b, KarussellMasse.Feld.GOLD, -2.0F, -72.0F, -2.0F, 4.0F, knaufFuss - (-72.0F), 4.0F);
		flaeche(b, KarussellMasse.Feld.GOLD, -2.75F, -71.0F, -1.25F, 5.5F, 2.0F, 2.5F);
		flaeche(b, KarussellMasse.Feld.GOLD, -1.25F, -71.0F, -2.75F, 2.5F, 2.0F, 5.5F);
		// The stab spans y -82 to -72 and the ball on it -84 to -82. The wimpel starts at x 0.5,
		// the stab's right face, and is centred on it in z.
		flaeche(b, KarussellMasse.Feld.GOLD, -0.5F, -82.0F, -0.5F, 1.0F, 10.0F, 1.0F);
		flaeche(b, KarussellMasse.Feld.GOLD, -1.0F, -84.0F, -1.0F, 2.0F, 2.0F, 2.0F);

		/** Der Wimpel am Stab. */
		return kasten(b, KarussellMasse.Feld.WIMPEL, 0.5F, -82.0F, -KarussellMasse.Feld.WIMPEL.t() / 2.0F);
	}

	/** Die Kuppel: Stufen abwechselnd gold und rot, je ein Steg entlang X und Z. */
	private static CubeListBuilder kuppel(CubeListBuilder b) {
		for (int i = 0; i < KarussellMasse.KUPPEL_HALB.length; i++) {
			var f = i % 2 == 0 ? KarussellMasse.Feld.GOLD : KarussellMasse.Feld.ROT;
			float h = KarussellMasse.KUPPEL_HALB[i];
			// KUPPEL_QUER and KUPPEL_OBEN must be at least as long as KUPPEL_HALB.
			float q = KarussellMasse.KUPPEL_QUER[i];
			float y = KarussellMasse.KUPPEL_OBEN[i];
			float s = 3.0F;
			// Der Steg auf der X-Achse
			flaeche(b, f, -h, y, -q, 2 * h, s, 2 * q);
			// und der auf der Z-Achse
			flaeche(b, f, -q, y, -h, 2 * q, s, 2 * h);
		}
		return b;
	}

	/** Ein Abschnitt des Saums: Schurz, Rand und Himmelrand. */
	private static CubeListBuilder ring(int j) {
		var b = CubeListBuilder.create();
		kasten(b, j % 2 == 0 ? KarussellMasse.Feld.SCHURZ_0 : KarussellMasse.Feld.SCHURZ_1,
			-4.8F, 20.0F, -36.6F);
		// Der Rand in zwei Lagen; jeder zweite Abschnitt liegt etwas versetzt.
		float versatz = (j % 2) * 0.1F;
		var z = KarussellMasse.Feld.RAND;
		float randY = 19.6F - versatz;
		float t = 3.0F;
		b.texOffs(z.u(), z.v()).addBox(-4.8F, randY, -36.3F, 9.6F, 0.4F, t);
		// The inner layer sits 3 units nearer the axis and is narrowed in proportion, 9.6 × 33.3 /
		// 36.3 ≈ 8.8, so the section keeps its wedge shape.
		b.texOffs(z.u(), z.v()).addBox(-4.41F, randY, -36.3F + t, 8.82F, 0.4F, t);
		// Der Himmelrand oben.
		float himmelY = -12.9F + (j % 2) * 0.05F;
		float ht = 2.9F;
		b.texOffs(KarussellMasse.Feld.HIMMELRAND.u(), KarussellMasse.Feld.HIMMELRAND.v())
			.addBox(-5.61F, himmelY, -42.6F, 11.22F, 1.0F, ht);
		// The himmelrand is scaled the same way: 11.22 × 39.7 / 42.6 ≈ 10.46.
		b.texOffs(KarussellMasse.Feld.HIMMELRAND.u(), KarussellMasse.Feld.HIMMELRAND.v())
			.addBox(-5.23F, himmelY, -42.6F + ht, 10.46F, 1.0F, ht);
		return b;
	}

	/** Eine Dachbahn aus drei Stuecken; rote Bahnen liegen etwas hoeher. */
	private static CubeListBuilder dachbahn(int j) {
		var b = CubeListBuilder.create();
		boolean rot = KarussellMasse.dachRot(j);
		// The 0.25 lift keeps red and white bahnen out of one plane.
		float hebung = rot ? 0.25F : 0.0F;
		for (int s = 0; s < 3; s++) {
			var f = DACH[rot ? 0 : 1][s];
			// Each piece is placed at s times its own depth, so the three join without a gap only
			// while the pieces of a bahn share one depth.
			kasten(b, f, -f.b() / 2.0F, -0.5F - hebung, s * f.t());
		}
		return b;
	}

	/** Mittelbau: je Seite Spiegel oder Bild, das Gesims und ein Sockel. */
	private static void mittelbau(PartDefinition wurzel) {
		// The mittelbau sides stand 9.5 from the axis, and gesims and sockel sit in front of them
		// by their own depth.
		float r = 9.5F;
		float halb = 2.6F;
		for (int k = 0; k < 12; k++) {
			var b = CubeListBuilder.create();
			// Spiegel und Bild abwechselnd.
			kasten(b, k % 2 == 0 ? KarussellMasse.Feld.MITTEL_SPIEGEL : KarussellMasse.Feld.MITTEL_BILD,
				-halb, -12.0F, -r);
			kasten(b, KarussellMasse.Feld.GESIMS, -KarussellMasse.Feld.GESIMS.b() / 2.0F, -12.0F,
				-(r + KarussellMasse.Feld.GESIMS.t()));
			kasten(b, KarussellMasse.Feld.MITTEL_SOCKEL, -KarussellMasse.Feld.MITTEL_SOCKEL.b() / 2.0F,
				20.0F - KarussellMasse.Feld.MITTEL_SOCKEL.h(), -(r + KarussellMasse.Feld.MITTEL_SOCKEL.t()));
			wurzel.addOrReplaceChild(KarussellLampen.mittel(k), b, pose(KarussellMasse.mittel(k)));
		}
	}

	/** Orgel: ein Kasten mit neun goldenen Pfeifen davor, einer goldenen Leiste und zwei roten Teilen. */
	private static void orgel(PartDefinition wurzel) {
		var b = CubeListBuilder.create();
		float vorn = -12.0F;
		kasten(b, KarussellMasse.Feld.ORGEL, -8.0F, -11.0F, vorn);
		// Neun Pfeifen, zur Mitte hin hoeher.
		for (int i = 0; i < 9; i++) {
			// The pipes stand at x -6, -4.5, … 6, centred on the orgel.
			float x = -6.0F + i * 1.5F;
			// oben grows by 1.25 per step away from the middle pipe. For i = 4 it is -6, giving a
			// height of 12; for i = 0 and 8 it is -1, giving a height of 7. Every pipe ends at y
			// 6, where the leiste lies.
			float oben = -6.0F + Math.abs(i - 4) * 1.25F;
			flaeche(b, KarussellMasse.Feld.GOLD, x - 0.6F, oben, vorn - 1.4F, 1.2F, 6.0F - oben, 1.2F);
		}
		// Die goldene Leiste und die zwei roten Teile darunter.
		flaeche(b, KarussellMasse.Feld.GOLD, -7.0F, 6.0F, vorn - 1.6F, 14.0F, 1.0F, 1.6F);
		flaeche(b, KarussellMasse.Feld.ROT, -7.5F, 7.5F, vorn - 1.5F, 3.0F, 3.0F, 1.5F);
		flaeche(b, KarussellMasse.Feld.ROT, 4.5F, 7.5F, vorn - 1.5F, 3.0F, 3.0F, 1.5F);
		wurzel.addOrReplaceChild("orgel", b, PartPose.ZERO);
	}

	/** Kasse: ein Haeuschen mit goldenem Gesims, rotem Dach und goldener Spitze. */
	private static void kasse(PartDefinition wurzel) {
		var b = CubeListBuilder.create();
		float h = 6.0F;
		float oben = 2.0F;
		float d = 8.0F;
		// Das Haeuschen, das Gesims und das Dach.
		kasten(b, KarussellMasse.Feld.KASSE, -h, oben, -h);
		flaeche(b, KarussellMasse.Feld.GOLD, -d, oben - 2.0F, -d, 2 * d, 2.0F, 2 * d);
		flaeche(b, KarussellMasse.Feld.ROT, -5.0F, oben - 5.0F, -3.5F, 10.0F, 3.0F, 7.0F);
		flaeche(b, KarussellMasse.Feld.ROT, -3.5F, oben - 5.0F, -5.0F, 7.0F, 3.0F, 10.0F);
		// Die Spitze.
		flaeche(b, KarussellMasse.Feld.GOLD, -1.0F, oben - 7.0F, -1.0F, 2.0F, 2.0F, 2.0F);
		// Eine goldene Leiste vorn.
		flaeche(b, KarussellMasse.Feld.GOLD, -5.0F, 12.0F, -h - 1.5F, 10.0F, 1.0F, 1.5F);
		// The kasse is a child of root at (-37, 0, -37), so it stays put while the drehteil turns.
		wurzel.addOrReplaceChild("kasse", b, PartPose.offset(-37.0F, 0.0F, -37.0F));
	}

	/** Ein Pferd, mit der Groesse seiner Reihe skaliert und nach seinem Strahl gedreht. */
	private static void pferd(PartDefinition dreh, int platz) {
		float f = KarussellGeometrie.REIHE_GROESSE[KarussellGeometrie.reihe(platz)];
		var fell = FELL[KarussellMasse.fell(platz)];
		var sattel = SATTEL[KarussellMasse.sattel(platz)];
		// The mane is chosen by the fell index, so each coat always gets the same mane. fell() and
		// sattel() must return 0 to 5.
		var maehne = MAEHNE[KarussellMasse.fell(platz)];
		float[] lage = KarussellMasse.platzLage(platz);
		// The horse turns by -b, the same sign as the -winkel on the drehteil in setupAnim.
		float b = (float) KarussellMasse.winkel(KarussellGeometrie.strahl(platz), 12);

		var rumpf = CubeListBuilder.create();
		// Der Leib mit Brust und Kruppe im Fell, darauf der Sattel.
		flaeche(rumpf, fell, -4.5F * f, 0.0F, -1.5F * f, 9.0F * f, 3.5F * f, 3.0F * f);
		flaeche(rumpf, fell, 4.0F * f, 0.5F * f, -1.25F * f, 1.5F * f, 2.5F * f, 2.5F * f);
		flaeche(rumpf, fell, -5.5F * f, 0.3F * f, -1.25F * f, 1.5F * f, 2.5F * f, 2.5F * f);
		kastenSkaliert(rumpf, sattel, -2.5F * f, -0.1F * f, -1.7F * f, f);
		flaeche(rumpf, sattel, -1.5F * f, -0.6F * f, -1.6F * f, 3.5F * f, 0.5F * f, 3.2F * f);
		// Weitere Sattelteile und ein goldenes Stueck.
		flaeche(rumpf, sattel, -2.1F * f, -1.4F * f, -1.4F * f, 0.6F * f, 1.3F * f, 2.8F * f);
		flaeche(rumpf, KarussellMasse.Feld.GOLD, 1.6F * f, -1.2F * f, -0.6F * f, 0.6F * f, 1.1F * f, 1.2F * f);

		// y 12 is only the rest height; setupAnim overwrites it every frame.
		var pf = dreh.addOrReplaceChild(pferdName(platz), rumpf,
			PartPose.offsetAndRotation(lage[0], 12.0F, lage[1], 0, -b, 0));

		var hals = CubeListBuilder.create();
		flaeche(hals, fell, -1.2F * f, -5.5F * f, -1.0F * f, 2.4F * f, 6.0F * f, 2.0F * f);
		// Die Maehne.
		flaeche(hals, maehne, -1.7F * f, -5.8F * f, -0.5F * f, 0.6F * f, 5.8F * f, 1.0F * f);
		var h = pf.addOrReplaceChild("hals", hals,
			PartPose.offsetAndRotation(4.0F * f, 0.8F * f, 0.0F, 0, 0, 0.45F));

		var kopf = CubeListBuilder.create();
		// Der Kopf und die beiden Ohren.
		flaeche(kopf, fell, -1.0F * f, -1.2F * f, -1.0F * f, 4.4F * f, 2.2F * f, 2.0F * f);
		flaeche(kopf, fell, -0.7F * f, -2.0F * f, -0.85F * f, 0.6F * f, 0.9F * f, 0.5F * f);
		flaeche(kopf, fell, -0.7F * f, -2.0F * f, 0.35F * f, 0.6F * f, 0.9F * f, 0.5F * f);
		flaeche(kopf, sattel, -0.2F * f, -3.3F * f, -0.4F * f, 0.8F * f, 1.9F * f, 0.8F * f);
		// Augen und Zaumzeug.
		flaeche(kopf, KarussellMasse.Feld.SCHWARZ, 1.1F * f, -0.75F * f, -1.05F * f, 0.6F * f, 0.6F * f, 2.1F * f);
		flaeche(kopf, KarussellMasse.Feld.GOLD, 0.5F * f, -1.25F * f, -1.05F * f, 0.4F * f, 2.3F * f, 2.1F * f);
		flaeche(kopf, KarussellMasse.Feld.GOLD, 2.7F * f, -0.4F * f, -1.05F * f, 0.4F * f, 1.6F * f, 2.1F * f);
		h.addOrReplaceChild("kopf", kopf, PartPose.offsetAndRotation(0.2F * f, -5.2F * f, 0.0F, 0, 0, 0.3F));

		// Offsets and lengths scale with f, but joint angles do not, so horses of every row share
		// one pose.
		bein(pf, fell, "bein_vl", f, 3.6F, 3.0F, -0.8F, -1.1F, 1.7F, 1.0F, 3.0F, 2.6F);
		bein(pf, fell, "bein_vr", f, 3.6F, 3.0F, 0.8F, -0.75F, 1.3F, 1.0F, 3.0F, 2.6F);
		bein(pf, fell, "bein_hl", f, -3.9F, 2.8F, -0.8F, 0.8F, -0.15F, 1.2F, 3.2F, 2.8F);
		bein(pf, fell, "bein_hr", f, -3.9F, 2.8F, 0.8F, 0.6F, -0.1F, 1.2F, 3.2F, 2.8F);

		// Der Schweif, leicht geneigt.
		var schweif = CubeListBuilder.create();
		flaeche(schweif, maehne, -0.5F * f, 0.0F, -0.5F * f, 1.0F * f, 5.0F * f, 1.0F * f);
		pf.addOrReplaceChild("schweif", schweif,
			PartPose.offsetAndRotation(-5.5F * f, 0.6F * f, 0.0F, 0, 0, 0.7F));
	}

	/** Ein Feld als Kasten, dessen Masse mit dem Faktor skaliert werden. */
	private static void kastenSkaliert(CubeListBuilder b, KarussellMasse.Feld f, float x, float y, float z, float faktor) {
		b.texOffs(f.u(), f.v()).addBox(x, y, z, f.b() * faktor, f.h() * faktor, f.t() * faktor);
	}

	/** Ein Bein aus Ober- und Unterteil mit Huf; das Unterteil ist im Knie gebeugt. */
	private static void bein(PartDefinition pf, KarussellMasse.Feld fell, String name, float f,
							 float x, float y, float z, float oben, float knie, float dicke, float laenge, float unten) {
		var ober = CubeListBuilder.create();
		flaeche(ober, fell, -dicke / 2 * f, 0.0F, -dicke / 2 * f, dicke * f, laenge * f, dicke * f);
		var o = pf.addOrReplaceChild(name, ober, PartPose.offsetAndRotation(x * f, y * f, z * f, 0.0F, 0.0F, oben));
		var unter = CubeListBuilder.create();
		flaeche(unter, fell, -0.45F * f, 0.0F, -0.45F * f, 0.9F * f, unten * f, 0.9F * f);
		flaeche(unter, KarussellMasse.Feld.SCHWARZ, -0.5F * f, unten * f, -0.5F * f, 1.0F * f, 0.7F * f, 1.0F * f);
		o.addOrReplaceChild("unten", unter,
			PartPose.offsetAndRotation(0.0F, laenge * f, 0.0F, 0.0F, 0.0F, knie));
	}

	/** Eine Kutsche an ihrem Strahl, nach dessen Winkel gedreht. */
	private static void kutsche(PartDefinition dreh, int strahl) {
		var b = CubeListBuilder.create();
		// Boden, Lehne und Sitz.
		flaeche(b, KarussellMasse.Feld.DUNKEL, -4.5F, -1.5F, -6.5F, 9.0F, 1.5F, 13.0F);
		flaeche(b, KarussellMasse.Feld.ROT, -4.5F, -9.0F, -6.5F, 1.2F, 7.5F, 13.0F);
		flaeche(b, KarussellMasse.Feld.ROT, -3.3F, -4.0F, -5.5F, 3.5F, 1.2F, 11.0F);
		flaeche(b, KarussellMasse.Feld.ROT, -3.3F, -2.8F, -5.5F, 0.6F, 1.3F, 11.0F);
		// Die Seitenwaende mit goldenem Saum.
		flaeche(b, KarussellMasse.Feld.WEISS, -4.5F, -6.0F, -6.5F, 8.5F, 4.5F, 0.8F);
		flaeche(b, KarussellMasse.Feld.WEISS, -4.5F, -6.0F, 5.7F, 8.5F, 4.5F, 0.8F);
		flaeche(b, KarussellMasse.Feld.GOLD, -4.5F, -6.4F, -6.6F, 8.5F, 0.4F, 1.0F);
		flaeche(b, KarussellMasse.Feld.GOLD, -4.5F, -6.4F, 5.6F, 8.5F, 0.4F, 1.0F);
		// Die Vorderwand und der Aufbau vorn.
		flaeche(b, KarussellMasse.Feld.WEISS, 3.2F, -5.0F, -5.7F, 0.8F, 3.5F, 11.4F);
		flaeche(b, KarussellMasse.Feld.WEISS, 3.6F, -11.0F, -1.0F, 1.6F, 7.0F, 2.0F);
		flaeche(b, KarussellMasse.Feld.WEISS, 3.2F, -12.5F, -1.0F, 3.4F, 1.8F, 2.0F);
		flaeche(b, KarussellMasse.Feld.GOLD, 6.4F, -12.1F, -0.5F, 1.2F, 0.8F, 1.0F);
		flaeche(b, KarussellMasse.Feld.SCHWARZ, 4.6F, -12.2F, -1.05F, 0.5F, 0.5F, 2.1F);

		float[] lage = KarussellMasse.kutscheLage(strahl);
		float w = (float) KarussellMasse.winkel(strahl, 12);
		dreh.addOrReplaceChild(kutscheName(strahl), b,
			PartPose.offsetAndRotation(lage[0], 20.0F, lage[1], 0, -w, 0));
	}

	/**
	 * Dreht das Drehteil um den Winkel des Zustands, hebt die Pferde, schaukelt die Kutschen und klappt das
	 * Karussell nach seinem Oeffnungsgrad.
	 */
	@Override
	public void setupAnim(FahrgeschaeftRenderState state) {
		super.setupAnim(state);
		drehteil.yRot = -state.winkel;

		/** Der Hub der Pferde. */
		for (int p = 0; p < pferde.length; p++) {
			// Places without a horse are null and skipped. The rest height 12 must stay equal to
			// the y of the horse's pose in pferd(). Smaller y is higher here, so a hub of 0.5
			// lifts the horse by 4, to y 8.
			if (pferde[p] != null)
				pferde[p].y = 12.0F - (float) (KarussellGeometrie.hub(p, state.winkel) * 8.0);
		}
		/** Und die Schaukel der Kutschen. */
		for (int s = 0; s < kutschen.length; s++) {
			if (kutschen[s] != null)
				kutschen[s].zRot = (float) KarussellGeometrie.schaukel(s, state.winkel);
		}

		// This runs after hub and schaukel are set, so klappen starts from this frame's poses.
		klappen(state.offen);
	}

	/** Baut das Karussell je nach Oeffnungsgrad in einander folgenden Abschnitten auf oder ab. */
	private void klappen(float offen) {
		/** Pferde und Kutschen im letzten Abschnitt. */
		float plaetze = Klappen.abschnitt(offen, 0.75F, 1.00F);
		// The windows overlap and follow each other by offen, from the bottom of this method
		// upwards: lowering 0.15 to 0.40, saum 0.30 to 0.45, lamps 0.40 to 0.65, roof 0.60 to
		// 0.82, places 0.75 to 1.00.
		for (ModelPart pferd : pferde) {
			if (pferd != null)
				Klappen.einziehen(pferd, plaetze);
		}
		for (ModelPart kutsche : kutschen) {
			if (kutsche != null)
				Klappen.einziehen(kutsche, plaetze);
		}

		/** Die Dachbahnen. */
		float bahnen = Klappen.abschnitt(offen, 0.60F, 0.82F);
		for (ModelPart d : dach) {
			Klappen.einziehen(d, bahnen);
		}
		/** Die Lampen kippen. */
		float schirmAuf = Klappen.abschnitt(offen, 0.40F, 0.65F);
		for (ModelPart s : schirm) {
			Klappen.kippen(s, schirmAuf, 0.7F, -12.0F);
		}

		/** Der Saum. */
		float randAuf = Klappen.abschnitt(offen, 0.30F, 0.45F);
		for (ModelPart r : rand) {
			Klappen.einziehen(r, randAuf);
		}

		/** Zuerst senken sich Drehteil und die festen Teile. */
		float unten = Klappen.abschnitt(offen, 0.15F, 0.40F);
		// The drehteil and every fest part get the same value, so they sink together.
		Klappen.absenken(drehteil, unten);
		for (ModelPart f : fest) {
			Klappen.absenken(f, unten);
		}
	}
}
