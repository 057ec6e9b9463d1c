/*
 * Builds the ride's mesh and animates it each frame. createBodyLayer adds the static root children
 * gestell, kulisse and wand. It then has skelett() hang the rotating dreh part with eight halter,
 * hebel, spitze and traeger chains, and adds drums and the lamp tower under dreh. The constructor
 * and Skelett later look these parts up by exactly the same names, so renaming one side alone
 * makes getChild fail. setupAnim first sets absolute rotations through Skelett.bewegen and only
 * then calls klappen, which adjusts those values, so the two calls cannot be swapped.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.HexentanzFahrt;
import io.github.galvoto.schuetzenfest.kirmes.HexentanzLampen;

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

/**
 * Das Modell des Hexentanz: Gestell mit Plattform und Treppe, Kulisse mit Hexe,
 * Kessel, Kassenhäuschen und Medaillons, eine Rückwand, dazu der Drehteller mit
 * Trommeln, Lampenturm und acht Kipphebeln, an deren Spitze je ein Träger mit
 * zwei Gondeln hängt.
 */
public class HexentanzModell extends EntityModel<FahrgeschaeftRenderState> {

	/**
	 * The renderer bakes this model from this layer key, which pairs with the mesh createBodyLayer
	 * returns.
	 */
	public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("hexentanz"), "main");

	// Boden des Bauwerks in Modellkoordinaten
	private static final float BODEN = 24.0F;

	// Texturversätze der Werkstoffe
	static final int[] STAHL = {0, 0};
	static final int[] ORANGE = {128, 0};
	static final int[] SCHWARZ = {256, 0};
	static final int[] HOLZ = {384, 0};
	static final int[] GOLD = {448, 0};
	static final int[] PFAHL = {496, 0};
	static final int[] PLATTE = {0, 32};
	static final int[] FLAMME = {0, 48};

	/**
	 * Drum textures form a 4×2 grid of 32×20 cells starting here; createBodyLayer picks the cell
	 * from the drum index.
	 */
	static final int TROMMEL_U = 256;
	static final int TROMMEL_V = 48;
	/**
	 * Four gondola colour variants; traeger picks one by arm % 4, so arms 0 and 4 share a colour,
	 * as do 1 and 5, and so on.
	 */
	static final int[][] GONDEL = {{384, 48}, {384, 72}, {384, 96}, {384, 120}};
	static final int[] GONDEL_WEISS = {448, 48};

	/**
	 * Origin of the rear wall texture strip; wand() places field f's front face at u 8 + 16f.
	 */
	static final int WAND_U = 8;
	static final int WAND_V = 152;
	static final int[] MAUER = {208, 152};
	static final int[] DACH = {288, 152};
	static final int[] FENSTER = {408, 152};
	static final int[] HAUT = {440, 152};
	static final int[] HUT = {440, 168};
	static final int[] KLEID = {208, 192};
	static final int[] KESSEL = {256, 192};
	static final int[] SUD = {336, 192};
	static final int[] MEDAILLON = {0, 216};
	static final int[] TAFEL = {64, 216};

	private final Skelett skelett;

	/**
	 * Kept so klappen can lower or fold these static parts; turm is fetched below dreh because
	 * createBodyLayer hangs it there, not on the root.
	 */
	private final ModelPart gestell;
	private final ModelPart kulisse;
	private final ModelPart wand;
	private final ModelPart turm;

	public HexentanzModell(ModelPart root) {
		super(root);
		this.skelett = new Skelett(root);
		this.gestell = root.getChild("gestell");
		this.kulisse = root.getChild("kulisse");
		this.wand = root.getChild("wand");
		this.turm = this.skelett.dreh.getChild("turm");
	}

	/**
	 * The offset is set before each box because CubeListBuilder applies the current offset to the
	 * boxes added after it; returns the same builder so calls can chain.
	 */
	static CubeListBuilder box(CubeListBuilder b, int[] uv, float x, float y, float z, float w, float h, float d) {
		return b.texOffs(uv[0], uv[1]).addBox(x, y, z, w, h, d);
	}

	/**
	 * Das Skelett: Teller, darauf je Arm ein Halter, daran der Hebel, an dessen
	 * Spitze der Träger. Liefert die Teile nach Namen, damit Aufrufer weitere
	 * Kinder anhängen können.
	 */
	static Map<String, PartDefinition> skelett(PartDefinition wurzel, CubeListBuilder dreh, IntFunction<CubeListBuilder> hebel, IntFunction<CubeListBuilder> traeger) {
		// Keys mirror Skelett's map: "" for the root, "dreh", and each arm's hebel and traeger
		// names; the empty halter and spitze parts are not stored.
		Map<String, PartDefinition> teile = new HashMap<>();
		teile.put("", wurzel);

		PartDefinition d = wurzel.addOrReplaceChild("dreh", dreh, PartPose.offset(0.0F, 0.0F, 0.0F));
		teile.put("dreh", d);
		// Each halter sits 12 units from the centre; for an arm angle b of 0 it lands at (0, 0,
		// -12) with no turn, so its lever points outward along -z.
		float gr = 12.0F;
		for (int arm = 0; arm < 8; arm++) {
			float b = (float) FahrgeschaeftGeometrie.grundwinkel(arm, 8);
			PartDefinition halter = d.addOrReplaceChild(HexentanzLampen.halter(arm), CubeListBuilder.create(),
					PartPose.offsetAndRotation(gr * (float) Math.sin(b), 0.0F, -gr * (float) Math.cos(b), 0.0F, -b, 0.0F));

			PartDefinition h = halter.addOrReplaceChild(HexentanzLampen.hebel(arm), hebel.apply(arm), PartPose.ZERO);
			// The spitze is an empty pivot 48 units down the lever, the same length arm() uses, so
			// the carrier turns about the lever's tip bearing.
			PartDefinition s = h.addOrReplaceChild(HexentanzLampen.spitze(arm), CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, -48.0F));
			PartDefinition t = s.addOrReplaceChild(HexentanzLampen.traeger(arm), traeger.apply(arm), PartPose.ZERO);
			teile.put(HexentanzLampen.hebel(arm), h);
			teile.put(HexentanzLampen.traeger(arm), t);
		}
		return teile;
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition netz = new MeshDefinition();
		PartDefinition wurzel = netz.getRoot();

		wurzel.addOrReplaceChild("gestell", gestell(), PartPose.ZERO);
		wurzel.addOrReplaceChild("kulisse", kulisse(), PartPose.ZERO);
		wurzel.addOrReplaceChild("wand", wand(), PartPose.ZERO);

		// Teller, Hebel und Träger mit den Gondeln
		Map<String, PartDefinition> teile = skelett(wurzel, teller(), HexentanzModell::arm, HexentanzModell::traeger);
		PartDefinition dreh = teile.get("dreh");

		// Trommeln rings um den Teller, drehen mit
		float tb = 14.0F;
		float th = 16.0F;
		// Example k = 2: c = π/2, so the drum stands at (17, 0, 0) turned by -π/2 to face outward;
		// k = 5 takes texture cell u = 256 + 1·32 = 288, v = 48 + 1·20 = 68.
		for (int k = 0; k < 8; k++) {
			float c = (float) (2 * Math.PI * k / 8.0);
			float r = 17.0F;
			int u = TROMMEL_U + (k % 4) * 32;
			int v = TROMMEL_V + (k / 4) * 20;
			dreh.addOrReplaceChild("trommel_" + k,
					CubeListBuilder.create().texOffs(u, v).addBox(-tb / 2.0F, -23.0F, -1.0F, tb, th, 2.0F),
					PartPose.offsetAndRotation(r * (float) Math.sin(c), 0.0F, -r * (float) Math.cos(c), 0.0F, -c, 0.0F));
		}

		// Lampenturm: ein Kern und acht Lamellen darum
		float hoehe = 75.0F;
		CubeListBuilder kern = CubeListBuilder.create();
		// The core spans y -71 to 0 relative to the tower pivot at y -23, while the lamellae reach
		// up to -75.
		box(kern, FLAMME, -7.0F, -hoehe + 4.0F, -7.0F, 14.0F, hoehe - 4.0F, 14.0F);
		PartDefinition turm = dreh.addOrReplaceChild("turm", kern, PartPose.offset(0.0F, -23.0F, 0.0F));
		// Jede Lamelle trägt oben eine dreizackige Goldkrone
		float lb = 9.0F;
		float ld = 2.0F;
		float zh = 6.0F;
		for (int k = 0; k < 8; k++) {
			float c = (float) (2 * Math.PI * k / 8.0);
			float r = 11.0F;
			CubeListBuilder l = CubeListBuilder.create();
			// Each lamella reads its own 24-wide texture column beside FLAMME, e.g. k = 3 starts
			// at u 72.
			l.texOffs(FLAMME[0] + k * 24, FLAMME[1]).addBox(-lb / 2.0F, -hoehe, -ld / 2.0F, lb, hoehe, ld);
			// Crown prongs: the two outer ones span y -79 to -75, the middle one -81 to -75, all
			// at the lamella's edges and centre.
			box(l, GOLD, -lb / 2.0F, -hoehe - zh + 2.0F, -ld / 2.0F, 2.0F, zh - 2.0F, ld);
			box(l, GOLD, -1.0F, -hoehe - zh, -ld / 2.0F, 2.0F, zh, ld);
			box(l, GOLD, lb / 2.0F - 2.0F, -hoehe - zh + 2.0F, -ld / 2.0F, 2.0F, zh - 2.0F, ld);
			turm.addOrReplaceChild("lamelle_" + k, l, PartPose.offsetAndRotation(r * (float) Math.sin(c), 0.0F, -r * (float) Math.cos(c), 0.0F, -c, 0.0F));
		}

		// The sheet size must cover the largest offsets above, such as u 496 for PFAHL and v 216
		// for MEDAILLON and TAFEL.
		return LayerDefinition.create(netz, 512, 512);
	}

	private static CubeListBuilder teller() {
		CubeListBuilder t = CubeListBuilder.create();
		// The steel disc spans y -3 to 3 and rests on the central pillar that gestell() starts at
		// y 3; the housing fills y -23 to -7 under the lid.
		box(t, STAHL, -14.0F, -3.0F, -14.0F, 28.0F, 6.0F, 28.0F);            // Teller
		float k = 20.0F;
		box(t, FLAMME, -k, -7.0F, -k, 2.0F * k, 3.0F, 2.0F * k);
		box(t, ORANGE, -12.0F, -4.0F, -12.0F, 24.0F, 1.0F, 24.0F);
		box(t, SCHWARZ, -15.0F, -24.0F, -15.0F, 30.0F, 1.0F, 30.0F);         // Deckel mit Kante
		box(t, SCHWARZ, -14.0F, -23.0F, -14.0F, 28.0F, 16.0F, 28.0F);        // Gehäuse
		return t;
	}

	/** Kipphebel mit Gelenkkopf und Lager an der Spitze. */
	private static CubeListBuilder arm(int arm) {
		CubeListBuilder a = CubeListBuilder.create();
		float l = 48.0F;
		box(a, STAHL, -3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F);                // Gelenkkopf
		// The beam runs from z -2 to -46 between the joint head and the tip bearing at -46 to -50,
		// which is centred on the spitze pivot at -48.
		box(a, FLAMME, -2.5F, -2.5F, -l + 2.0F, 5.0F, 5.0F, l - 4.0F);       // Balken
		box(a, ORANGE, -1.5F, 2.5F, -l + 8.0F, 3.0F, 1.5F, l - 14.0F);       // Zierleiste
		box(a, STAHL, -3.0F, -3.0F, -l - 2.0F, 6.0F, 6.0F, 4.0F);            // Spitze mit Lager
		return a;
	}

	/** Träger mit Drehlager und zwei Gondeln. */
	private static CubeListBuilder traeger(int arm) {
		CubeListBuilder t = CubeListBuilder.create();
		float tr = 8.8F;
		// The rail spans x -6.8 to 6.8, stopping 2 short of the gondola centres at ±8.8.
		box(t, STAHL, -tr + 2.0F, -1.5F, -1.5F, 2.0F * tr - 4.0F, 3.0F, 3.0F);  // Schiene
		box(t, ORANGE, -2.5F, -2.5F, -4.0F, 5.0F, 5.0F, 3.0F);                // Drehlager
		int[] farbe = GONDEL[arm % GONDEL.length];
		for (int seite = 0; seite < 2; seite++) {
			// s = 1 builds the first gondola and -1 the second, mirrored across x = 0.
			schuh(t, seite == 0 ? 1.0F : -1.0F, farbe);
		}
		return t;
	}

	/**
	 * Eine Gondel am Trägerende; {@code s} gibt die Seite an und spiegelt die
	 * Form entlang x.
	 */
	private static void schuh(CubeListBuilder t, float s, int[] farbe) {
		// m is the gondola's centre on x; each gq call below passes s along so every box of the
		// second gondola is mirrored.
		float m = s * 8.8F;
		float hu = 4.0F;
		float hv = 6.0F;
		float boden = 3.0F;
		float lehne = -10.0F;
		float wand = -4.0F;
		gq(t, GONDEL_WEISS, m, s, -hu, hu, -hv, hv, boden - 3.0F, boden);
		gq(t, farbe, m, s, -hu, -hu + 2.0F, -hv, hv, lehne, boden - 3.0F);
		gq(t, GONDEL_WEISS, m, s, -hu + 2.0F, hu, -hv, -hv + 1.0F, wand, boden - 3.0F);
		gq(t, GONDEL_WEISS, m, s, -hu + 2.0F, hu, hv - 1.0F, hv, wand, boden - 3.0F);
		gq(t, farbe, m, s, hu - 1.0F, hu, -hv + 1.0F, hv - 1.0F, wand, boden - 3.0F);
		gq(t, GONDEL_WEISS, m, s, hu, hu + 3.0F, -hv + 2.0F, hv - 2.0F, wand + 2.0F, boden - 1.0F);
		gq(t, farbe, m, s, hu + 2.0F, hu + 4.0F, -hv + 3.0F, hv - 3.0F, wand - 2.0F, wand + 2.0F);
		gq(t, SCHWARZ, m, s, -hu + 2.0F, 0.0F, -hv + 1.0F, hv - 1.0F, -1.5F, 0.0F);
		gq(t, STAHL, m, s, 0.0F, 1.0F, -hv + 1.0F, hv - 1.0F, -7.0F, -6.0F);
		gq(t, STAHL, m, s, -hu + 2.0F, 1.0F, -0.5F, 0.5F, -7.0F, -6.0F);
	}

	// Box in gondellokalen Koordinaten (u entlang der gespiegelten x-Achse, v entlang z)
	private static void gq(CubeListBuilder t, int[] uv, float m, float s, float u0, float u1, float v0, float v1, float y0, float y1) {
		// Example s = -1, m = -8.8, u from -4 to 4: xa = -4.8 and xb = -12.8, so the box starts at
		// -12.8 with width 8; min and abs keep the width positive once mirrored.
		float xa = m + s * u0;
		float xb = m + s * u1;
		box(t, uv, Math.min(xa, xb), y0, v0, Math.abs(xb - xa), y1 - y0, v1 - v0);
	}

	/** Der Unterbau: Plattform in Streifen, Vordertreppe, Mittelsäule mit Auflage. */
	private static CubeListBuilder gestell() {
		CubeListBuilder g = CubeListBuilder.create();
		float oben = 16.0F;
		float s = 8.0F;
		// Twenty 8-deep strips from z -80 to 72, each from y 16 to the floor. Half width comes
		// from plattformBreite at the strip centre's distance plus 2, e.g. z = -80 asks for 78 and
		// z = 0 for 6. A result of zero or less drops the strip.
		for (float z = -80.0F; z < 80.0F; z += s) {
			float halb = HexentanzLampen.plattformBreite(Math.abs(z + s / 2.0F) + s / 4.0F);
			if (halb > 0.0F) {
				box(g, PLATTE, -halb, oben, z, 2.0F * halb, BODEN - oben, s);
			}
		}

		// Vordertreppe, zwei Stufen
		float th = 20.0F;
		// Each step is 4 high: the front box sits on the floor (y 20 to 24, z -94 to -86), the
		// next reaches the platform top at 16 (z -86 to -74).
		float stufe = (BODEN - oben) / 2.0F;
		box(g, PLATTE, -th, oben + stufe, -94.0F, 2.0F * th, stufe, 8.0F);
		box(g, PLATTE, -th, oben, -86.0F, 2.0F * th, stufe, 12.0F);

		// Mittelsäule unter dem Teller und ihre Auflage
		float sh = 6.0F;
		// The pillar spans y 3 to 16, right under the teller's disc, and its support plate lies at
		// y 13 to 16.
		box(g, STAHL, -sh, 3.0F, -sh, 2.0F * sh, oben - 3.0F, 2.0F * sh);
		box(g, ORANGE, -10.0F, oben - 3.0F, -10.0F, 20.0F, 3.0F, 20.0F);
		return g;
	}

	/** Die Rückwand aus elf Feldern unterschiedlicher Höhe. */
	private static CubeListBuilder wand() {
		CubeListBuilder w = CubeListBuilder.create();
		float d = 6.0F;
		for (int f = 0; f < 11; f++) {
			float x = HexentanzLampen.wandFeldX(f);
			float oben = HexentanzLampen.WAND_OBEN[f];
			float h = BODEN - oben;
			// Box UVs place the front face d past the offset in both u and v. Subtracting d puts
			// field f's front at u 8 + 16f and v 152 + (52 − h). Heights 52 and 40 then both end
			// at v 204, keeping the bottoms aligned.
			int u = WAND_U + f * 16 - (int) d;
			int v = WAND_V + (int) (52.0F - h) - (int) d;
			// Fields stand at z 86 to 92, behind the platform's last strip.
			w.texOffs(u, v).addBox(x, oben, 86.0F, 16.0F, h, d);
		}
		return w;
	}

	/** Hexe mit Kessel, Kassenhäuschen und zwei Pfähle mit Medaillon und Tafel. */
	private static CubeListBuilder kulisse() {
		CubeListBuilder k = CubeListBuilder.create();
		hexe(k);
		kasse(k);
		float d = 28.0F;
		// seite -1 and 1 put a pole at x -60 and 60 in front of the stairs at z -88. Each pole
		// runs from y -20 to the floor, with the medallion centred on its top. The board spans y
		// -6 to 8, both 1 deep just in front at z -89.
		for (int seite = -1; seite <= 1; seite += 2) {
			float mx = seite * 60.0F;
			float mz = -88.0F;
			box(k, PFAHL, mx - 1.0F, -20.0F, mz, 2.0F, 44.0F, 2.0F);
			box(k, MEDAILLON, mx - d / 2.0F, -20.0F - d / 2.0F, mz - 1.0F, d, d, 1.0F);
			float t = 12.0F;
			box(k, TAFEL, mx - t, -6.0F, mz - 1.0F, 2.0F * t, 14.0F, 1.0F);
		}
		return k;
	}

	private static void hexe(CubeListBuilder k) {
		// Figure and cauldron positions come from HexentanzLampen.HEXE and KESSEL as {x, z};
		// heights are fixed here.
		float x = HexentanzLampen.HEXE[0];
		float z = HexentanzLampen.HEXE[1];
		box(k, KLEID, x - 6.0F, 6.0F, z - 5.0F, 12.0F, 18.0F, 10.0F);          // Rock
		box(k, KLEID, x - 5.0F, -2.0F, z - 4.0F, 10.0F, 8.0F, 8.0F);           // Oberkörper
		box(k, HAUT, x - 3.5F, -9.0F, z - 3.5F, 7.0F, 7.0F, 7.0F);             // Kopf
		box(k, HAUT, x - 1.0F, -6.0F, z - 5.5F, 2.0F, 3.0F, 2.0F);             // Nase
		box(k, HUT, x - 7.0F, -10.0F, z - 7.0F, 14.0F, 1.5F, 14.0F);           // Hutkrempe
		box(k, HUT, x - 4.0F, -14.0F, z - 4.0F, 8.0F, 4.0F, 8.0F);
		box(k, HUT, x - 2.5F, -17.0F, z - 2.5F, 5.0F, 3.0F, 5.0F);
		box(k, HUT, x - 1.5F, -18.0F, z - 1.0F, 2.0F, 2.0F, 2.0F);
		box(k, KLEID, x - 14.0F, 0.0F, z - 1.5F, 9.0F, 3.0F, 3.0F);            // Arm
		box(k, HOLZ, x - 17.0F, -2.0F, z - 0.5F, 1.5F, 16.0F, 1.5F);           // Rührstab
		box(k, HOLZ, x + 6.0F, -6.0F, z - 0.5F, 1.0F, 26.0F, 1.0F);            // Besenstiel
		box(k, HOLZ, x + 4.5F, 18.0F, z - 2.0F, 4.0F, 6.0F, 4.0F);             // Besen
		float kx = HexentanzLampen.KESSEL[0];
		float kz = HexentanzLampen.KESSEL[1];
		float kh = 8.0F;
		// Cauldron body at y 15 to 22, a foot inset by 2 below it down to the floor, a rim one
		// unit wider at 14 to 15 and the brew inset by 1 across 14.5 to 15.5.
		box(k, KESSEL, kx - kh, 15.0F, kz - kh, 2.0F * kh, 7.0F, 2.0F * kh);
		box(k, KESSEL, kx - kh + 2.0F, 22.0F, kz - kh + 2.0F, 2.0F * kh - 4.0F, 2.0F, 2.0F * kh - 4.0F);
		box(k, KESSEL, kx - kh - 1.0F, 14.0F, kz - kh - 1.0F, 2.0F * kh + 2.0F, 1.0F, 2.0F * kh + 2.0F);
		box(k, SUD, kx - kh + 1.0F, 14.5F, kz - kh + 1.0F, 2.0F * kh - 2.0F, 1.0F, 2.0F * kh - 2.0F);
	}

	/** Kassenhäuschen mit gestuftem Dach und goldener Spitze. */
	private static void kasse(CubeListBuilder k) {
		float x = -76.0F;
		float z = -76.0F;
		float h = 10.0F;
		float w = 16.0F;
		// The booth body is 20 square, centred at x and z -76, and stands on the floor from y 8 to
		// 24.
		box(k, MAUER, x - h, BODEN - w, z - h, 2.0F * h, w, 2.0F * h);
		box(k, FENSTER, x - 6.0F, BODEN - w + 3.0F, z - h - 0.5F, 12.0F, 8.0F, 1.0F);
		box(k, HOLZ, x - 8.0F, BODEN - w + 11.0F, z - h - 3.0F, 16.0F, 1.0F, 3.0F);
		float y = BODEN - w;
		for (int stufe = 0; stufe < HexentanzLampen.DACH_HALB.length; stufe++) {
			float d = HexentanzLampen.DACH_HALB[stufe];
			// hoch is the wall between this slab and the next one up: 2 above the first slab, 5
			// above later ones.
			float hoch = stufe == 0 ? 2.0F : 5.0F;
			// Each stage is a 2-high slab; y climbs 2 plus the wall height per stage and 2 on the
			// last, and the spire sits above the final y.
			box(k, DACH, x - d, y - 2.0F, z - d, 2.0F * d, 2.0F, 2.0F * d);
			// Eckzinnen
			for (int ex = -1; ex <= 1; ex += 2) {
				for (int ez = -1; ez <= 1; ez += 2) {
					// On the positive side the 2-wide merlon is pulled back by 2, so on either
					// side it covers the outermost 2 units inside ±d.
					box(k, DACH, x + ex * d - (ex > 0 ? 2.0F : 0.0F), y - 4.0F, z + ez * d - (ez > 0 ? 2.0F : 0.0F),
							2.0F, 2.0F, 2.0F);
				}
			}
			if (stufe + 1 < HexentanzLampen.DACH_HALB.length) {
				// The next wall is inset to the next stage's half width minus 2; no wall follows
				// the last slab.
				float n = HexentanzLampen.DACH_HALB[stufe + 1] - 2.0F;
				box(k, MAUER, x - n, y - 2.0F - hoch, z - n, 2.0F * n, hoch, 2.0F * n);
			}
			y -= 2.0F + (stufe + 1 < HexentanzLampen.DACH_HALB.length ? hoch : 0.0F);
		}
		// A spire 8 high on top of the final y, crowned by a 3-unit knob from y - 10.
		box(k, GOLD, x - 0.5F, y - 8.0F, z - 0.5F, 1.0F, 8.0F, 1.0F);
		box(k, GOLD, x - 1.5F, y - 10.0F, z - 1.5F, 3.0F, 3.0F, 3.0F);
	}

	@Override
	public void setupAnim(FahrgeschaeftRenderState state) {
		super.setupAnim(state);
		this.skelett.bewegen(state);
		klappen(state.offen);
	}

	/** Auf- und Abbau: Träger, Hebel, Turm, Kulisse und Wand, zuletzt Gestell und Teller. */
	private void klappen(float offen) {
		// Each group reads its own window of offen through Klappen; neighbouring windows overlap
		// slightly, e.g. levers 0.58 to 0.82 and carriers 0.80 to 1.0.
		Klappen.reihum(skelett.traeger, offen, 0.80F, 1.0F);

		// Hebel nach oben einklappen
		float armeAuf = Klappen.abschnitt(offen, 0.58F, 0.82F);
		for (int arm = 0; arm < 8; arm++) {
			// Subtracts from the tilt bewegen just set, so armeAuf 0 lifts each lever a further
			// 1.60 rad and armeAuf 1 leaves it unchanged.
			skelett.hebel[arm].xRot -= (1.0F - armeAuf) * 1.60F;
		}

		// der Lampenturm fährt zusammen
		float turmAuf = Klappen.abschnitt(offen, 0.40F, 0.60F);
		// turmAuf 1 gives full height 1.0; turmAuf 0 leaves 0.04 of it.
		turm.yScale = 0.04F + 0.96F * turmAuf;

		// Wand umlegen, Kulisse absenken
		float kulisseAuf = Klappen.abschnitt(offen, 0.20F, 0.42F);
		// The arguments 24 and 92 equal the floor y and the wall's rear face z (86 + 6).
		Klappen.umlegen(wand, kulisseAuf, -(float) Math.PI / 2.0F, 24.0F, 92.0F);
		Klappen.absenken(kulisse, kulisseAuf);

		// Gestell und Teller zuletzt
		float rest = Klappen.abschnitt(offen, 0.15F, 0.24F);
		Klappen.absenken(gestell, rest);
		Klappen.absenken(skelett.dreh, rest);
	}

	/** Die bewegten Teile des Hexentanz: Teller, Hebel und Träger. */
	static final class Skelett {
		final ModelPart dreh;
		final ModelPart[] hebel = new ModelPart[8];
		final ModelPart[] traeger = new ModelPart[8];
		/**
		 * Uses the same keys as the map skelett() returns, so parts can be found by name either
		 * while building or after baking.
		 */
		final Map<String, ModelPart> teile = new HashMap<>();

		Skelett(ModelPart root) {
			this.dreh = root.getChild("dreh");
			this.teile.put("", root);
			this.teile.put("dreh", dreh);
			for (int arm = 0; arm < 8; arm++) {
				// Walks halter, hebel, spitze, traeger, the nesting skelett() builds; the empty
				// halter and spitze parts are passed through, not kept.
				this.hebel[arm] = dreh.getChild(HexentanzLampen.halter(arm)).getChild(HexentanzLampen.hebel(arm));
				this.traeger[arm] = hebel[arm].getChild(HexentanzLampen.spitze(arm)).getChild(HexentanzLampen.traeger(arm));
				this.teile.put(HexentanzLampen.hebel(arm), hebel[arm]);
				this.teile.put(HexentanzLampen.traeger(arm), traeger[arm]);
			}
		}

		void bewegen(FahrgeschaeftRenderState state) {
			double w = state.winkel;
			// Rotations are assigned absolutely each frame, which klappen relies on since it
			// subtracts from hebel xRot afterwards.
			dreh.yRot = (float) -HexentanzFahrt.teller(w);
			float ueberschlag = (float) HexentanzFahrt.ueberschlag(w);
			for (int arm = 0; arm < 8; arm++) {
				hebel[arm].xRot = (float) -HexentanzFahrt.neigung(arm, w);
				// All carriers share one flip angle, negated like the teller and lever angles.
				traeger[arm].zRot = -ueberschlag;
			}
		}
	}
}
