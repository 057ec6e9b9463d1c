package io.github.galvoto.schuetzenfest.client.musik;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/// Eine Schicht für alle Spielmannsinstrumente (Textur 128x128).
///
/// Jedes Instrument hängt in einer eigenen Gruppe direkt an der
/// Modellwurzel, mit derselben Kinderstruktur: `grund` / `haupt` /
/// `zweit`. Welche dieser Kinder sichtbar sind, bestimmt die [Lage]
/// des Modells (siehe [#hatFarbteile]).
///
/// Gehaltene Teile (Schlegel, Stäbe, Becken) hängen an den Unterarmen
/// der beiden Arme und sind nur in der Lage [Lage#GRUND] sichtbar.
public class SpielmannsModell extends EntityModel<LivingEntityRenderState> {
	public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("spielmannsinstrumente"), "main");
	
	/** Die Namen der Teile innerhalb der Gruppen. */
	static final String HAND = "hand";
	static final String GRUND = "grund";
	static final String HAUPT = "haupt";
	static final String ZWEIT = "zweit";
	
	/**
	 * Welche der Lagen eines Instruments dieses Modell zeigt.
	 */
	public enum Lage {
		/** Die Grundteile, die Hände und die gehaltenen Teile. */
		GRUND,
		/** Die Teile in der Hauptfarbe. */
		HAUPTFARBE,
		/** Die Teile in der Zweitfarbe. */
		ZWEITFARBE,
	}
	
	// Texturfelder der Materialien (u, v)
	private static final int[] HAUT = {0, 0};
	/**
	 * The texture fields are spaced 32 apart on the 128 × 128 texture. Boxes within one field must
	 * stay inside those 32 units to avoid reaching the next one.
	 */
	private static final int[] HOLZ = {32, 0};
	private static final int[] MESSING = {64, 0};
	private static final int[] SILBER = {96, 0};
	private static final int[] FELL = {0, 32};
	private static final int[] SCHWARZ = {32, 32};
	private static final int[] KUPFER = {64, 32};
	private static final int[] FILZ = {96, 32};
	private static final int[] WEISS = {0, 64};
	private static final int[] STAHL = {32, 64};
	private static final int[] DUNKEL = {96, 64};
	
	private final Lage lage;
	private final ModelPart rechts;
	private final ModelPart links;
	private final Map<Musikerrolle, ModelPart> gruppen = new EnumMap<>(Musikerrolle.class);
	private final Map<Musikerrolle, List<ModelPart>> gehalten = new EnumMap<>(Musikerrolle.class);
	
	public SpielmannsModell(ModelPart wurzel, Lage lage) {
		super(wurzel);
		this.lage = lage;
		// These names must match those given to the arms in createBodyLayer.
		this.rechts = wurzel.getChild("schuetzenfest_arm_rechts");
		this.links = wurzel.getChild("schuetzenfest_arm_links");
		
		for (Musikerrolle rolle : Musikerrolle.values()) {
			// Not every role has a group at the root: TAMBOURSTAB and TAKTSTOCK exist only as held
			// parts. The hasChild check skips those roles instead of looking up a missing child.
			if (wurzel.hasChild(rolle.teil())) {
				this.gruppen.put(rolle, wurzel.getChild(rolle.teil()));
			}
			for (ModelPart arm : List.of(this.rechts, this.links)) {
				// Every arm is built with this forearm child, and it holds both the hand and the
				// held parts.
				ModelPart unterarm = arm.getChild("schuetzenfest_unterarm");
				// Each forearm is checked on its own. KLEINE_TROMMEL, BECKEN and PAUKE end up with
				// two held parts, the other held roles with one.
				if (unterarm.hasChild(rolle.teil())) {
					this.gehalten.computeIfAbsent(rolle, x -> new ArrayList<>())
							.add(unterarm.getChild(rolle.teil()));
				}
			}
		}
	}
	
	// ------------------------------------------------------------------
	// Bausteine
	// ------------------------------------------------------------------
	
	private static CubeListBuilder c(int[] feld) {
		// feld is read as (u, v), so it needs at least two entries.
		return CubeListBuilder.create().texOffs(feld[0], feld[1]);
	}
	
	/** Eine annähernd runde Scheibe der Höhe `h` aus zwei gekreuzten
	 *  Quadern (Radius `r`, quer dazu `r`·0,85). */
	private static CubeListBuilder rund(CubeListBuilder b, float x, float y, float z, float r, float h) {
		// The two boxes are crossed to give an eight-sided outline. With r = 4, k = 3.4, the boxes
		// measure 8 × h × 6.8 and 6.8 × h × 8.
		float k = r * 0.85f;
		return b
				.addBox(x - r, y, z - k, 2f * r, h, 2f * k)
				.addBox(x - k, y, z - r, 2f * k, h, 2f * r);
	}
	
	private static PartDefinition gruppe(PartDefinition wurzel, Musikerrolle rolle, PartPose lage) {
		// The group itself has no boxes; it only carries the pose that its GRUND, HAUPT and ZWEIT
		// children share.
		return wurzel.addOrReplaceChild(rolle.teil(), CubeListBuilder.create(), lage);
	}
	
	/** Hängt ein gehaltenes Teil mit der gegebenen Drehung an den
	 *  Unterarm. */
	private static void inDerHand(PartDefinition unterarm, Musikerrolle rolle, CubeListBuilder teile, float xRot, float zRot) {
		// The offset of 4.5 is the centre of the hand box, which spans y 3 to 6 inside the
		// forearm. Held parts therefore pivot in the middle of the hand.
		unterarm.addOrReplaceChild(rolle.teil(), teile, PartPose.offsetAndRotation(0, 4.5f, 0, xRot, 0f, zRot));
	}
	
	// ------------------------------------------------------------------
	// Das Modell
	// ------------------------------------------------------------------
	
	public static LayerDefinition createBodyLayer() {
		MeshDefinition netz = new MeshDefinition();
		PartDefinition w = netz.getRoot();
		
		// Arme des Spielmanns mit Unterarm und Hand
		PartDefinition[] unterarm = new PartDefinition[2];
		for (int i = 0; i < 2; i++) {
			boolean links = i == 1;
			PartDefinition arm = w.addOrReplaceChild(links ? "schuetzenfest_arm_links" : "schuetzenfest_arm_rechts",
					CubeListBuilder.create(), PartPose.offset(links ? 6 : -6, 2, 0));
			unterarm[i] = arm.addOrReplaceChild("schuetzenfest_unterarm", CubeListBuilder.create(),
					PartPose.offset(0, 3, 0));
			unterarm[i].addOrReplaceChild("hand", c(HAUT).addBox(-1.5f, 3, -1.5f, 3, 3, 3), PartPose.ZERO);
		}
		PartDefinition rechts = unterarm[0];
		PartDefinition links = unterarm[1];
		
		// --- Teile, die in der Hand gehalten werden -------------------
		inDerHand(rechts, Musikerrolle.KLEINE_TROMMEL,
				c(HOLZ).addBox(-0.25f, -1, -0.25f, 0.5f, 7.5f, 0.5f), 0.294f, -0.064f);
		inDerHand(links, Musikerrolle.KLEINE_TROMMEL,
				c(HOLZ).addBox(-0.25f, -1, -0.25f, 0.5f, 6.8f, 0.5f), 0.179f, -0.506f);
		inDerHand(rechts, Musikerrolle.GROSSE_TROMMEL,
				c(HOLZ).addBox(-0.3f, -1, -0.3f, 0.6f, 4.5f, 0.6f)
						.texOffs(FILZ[0], FILZ[1]).addBox(-1, 3.2f, -1, 2, 2, 2),
				-0.175f, -0.806f);
		
		// Becken: je Hand eine Scheibe mit Kuppel
		inDerHand(rechts, Musikerrolle.BECKEN, becken(-0.93f, 1.9f, -0.75f), 0.097f, -1.107f);
		inDerHand(links, Musikerrolle.BECKEN, becken(0.84f, 1.9f, -0.86f), 0.286f, 1.059f);
		
		// Lyra: der Schlägel
		inDerHand(rechts, Musikerrolle.LYRA,
				c(HOLZ).addBox(-0.2f, -0.5f, -0.2f, 0.4f, 6.5f, 0.4f)
						.texOffs(FELL[0], FELL[1]).addBox(-0.6f, 5.6f, -0.6f, 1.2f, 1.2f, 1.2f),
				-0.752f, -0.196f);
		
		// Posaune: der Zug
		inDerHand(rechts, Musikerrolle.POSAUNE,
				c(MESSING).addBox(-0.4f, -1, -0.4f, 0.8f, 11, 0.8f).addBox(1, -1, -0.4f, 0.8f, 11, 0.8f)
						.addBox(-0.4f, 9.6f, -0.4f, 2.2f, 0.8f, 0.8f)
						.addBox(-0.4f, 0.4f, -0.3f, 2.2f, 0.5f, 0.6f),
				-0.439f, 0.536f);
		
		// Pauke: ein Schlegel in jeder Hand
		for (int i = 0; i < 2; i++) {
			// Index 0 is the right forearm. The two mallets mirror each other mainly through the
			// opposite sign of zRot.
			inDerHand(unterarm[i], Musikerrolle.PAUKE,
					c(HOLZ).addBox(-0.2f, -1, -0.2f, 0.4f, 9, 0.4f)
							.texOffs(FILZ[0], FILZ[1]).addBox(-0.7f, 7.8f, -0.7f, 1.4f, 1.4f, 1.4f),
					i == 0 ? 0.2f : 0.19f, i == 0 ? 0.638f : -0.654f);
		}
		
		// Tambourstab: Stab mit Knauf, Spitze und Endkappe
		inDerHand(rechts, Musikerrolle.TAMBOURSTAB,
				c(SCHWARZ).addBox(-0.35f, -4, -0.35f, 0.7f, 20, 0.7f)
						.texOffs(SILBER[0], SILBER[1]).addBox(-1.25f, 16, -1.25f, 2.5f, 2.5f, 2.5f)
						.addBox(-0.5f, 18.5f, -0.5f, 1, 1, 1)
						.addBox(-0.45f, -5, -0.45f, 0.9f, 1, 0.9f),
				-1.406f, -0.455f);
		
		// Taktstock: Stab mit Griff
		inDerHand(rechts, Musikerrolle.TAKTSTOCK,
				c(FELL).addBox(-0.15f, 0, -0.15f, 0.3f, 8, 0.3f)
						.texOffs(HOLZ[0], HOLZ[1]).addBox(-0.4f, -0.5f, -0.4f, 0.8f, 1.5f, 0.8f),
				-0.072f, 0.008f);
		
		// --- Eigenständige Instrumente (eigene Gruppe an der Wurzel) --
		
		kleineTrommel(w);
		grosseTrommel(w);
		querfloete(w);
		lyra(w);
		trompete(w);
		klarinette(w);
		horn(w);
		posaune(w);
		tuba(w);
		pauken(w);
		
		// The texture size must match the one the field offsets are laid out for.
		return LayerDefinition.create(netz, 128, 128);
	}
	
	/** Ein Becken: flache Scheibe mit Kuppel. */
	private static CubeListBuilder becken(float x, float y, float z) {
		// The disc is centred on y and the dome sits right on top of it. For y = 1.9, the disc
		// spans 1.65 to 2.15 and the dome spans 1.05 to 1.65.
		return rund(c(MESSING), x, y - 0.25f, z, 3, 0.5f)
				.texOffs(SILBER[0], SILBER[1]).addBox(x - 0.8f, y - 0.85f, z - 0.8f, 1.6f, 0.6f, 1.6f);
	}
	
	// ---- Schlaginstrumente -------------------------------------------
	
	/** Kleine Trommel: schräg liegender Kessel mit Fell und
	 *  Spannstäben, die beiden Reifen in der Hauptfarbe. */
	private static void kleineTrommel(PartDefinition w) {
		// Schräglage der Trommel
		PartDefinition g = gruppe(w, Musikerrolle.KLEINE_TROMMEL, PartPose.offsetAndRotation(2, 14, -7.5f, 0, 0, 0.12f));
		CubeListBuilder grund = rund(c(MESSING), 0, -2, 0, 3.5f, 4.5f);
		// The return value is ignored because rund adds its boxes to the same builder. texOffs
		// switches the texture for all boxes added after it. The skin spans y -2.3 to -2.0, just
		// above the shell's top edge at -2.
		rund(grund.texOffs(FELL[0], FELL[1]), 0, -2.3f, 0, 3.4f, 0.3f);
		// Spannstäbe an den vier Seiten
		grund.texOffs(SILBER[0], SILBER[1])
				.addBox(-3.7f, -1.5f, -0.3f, 0.3f, 3.5f, 0.6f)
				.addBox(3.4f, -1.5f, -0.3f, 0.3f, 3.5f, 0.6f)
				.addBox(-0.3f, -1.5f, -3.7f, 0.6f, 3.5f, 0.3f)
				.addBox(-0.3f, -1.5f, 3.4f, 0.6f, 3.5f, 0.3f);
		g.addOrReplaceChild(GRUND, grund, PartPose.ZERO);
		
		// Hauptfarbe: die beiden Reifen, je 4 Quader (Wände 0,5 dick)
		CubeListBuilder reifen = c(WEISS);
		// The ring outer edge at ±3.6 lies 0.1 outside the shell radius of 3.5. The rings span y
		// -2.6 to -1.6 and 2.0 to 3.0.
		for (float y : new float[] {-2.6f, 2.0f}) {
			reifen.addBox(-3.6f, y, -3.6f, 7.2f, 1, 0.5f)
					.addBox(-3.6f, y, 3.1f, 7.2f, 1, 0.5f)
					.addBox(-3.6f, y, -3.1f, 0.5f, 1, 6.2f)
					.addBox(3.1f, y, -3.1f, 0.5f, 1, 6.2f);
		}
		g.addOrReplaceChild(HAUPT, reifen, PartPose.ZERO);
	}
	
	/** Große Trommel: zwei Felle mit Spannstäben, der Kessel in der
	 *  Hauptfarbe, die Reifen in der Zweitfarbe. */
	private static void grosseTrommel(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.GROSSE_TROMMEL, PartPose.offset(0, 9.5f, -8.5f));
		CubeListBuilder grund = c(FELL);
		// je Seite ein Fell
		for (float x : new float[] {-3, 2.6f}) {
			grund.addBox(x, -4.3f, -4.8f, 0.4f, 8.6f, 9.6f)
					.addBox(x, -4.8f, -4.3f, 0.4f, 9.6f, 8.6f);
		}
		// Spannstäbe an den vier Seiten
		grund.texOffs(SILBER[0], SILBER[1])
				.addBox(-2.6f, -5.2f, -0.3f, 5.2f, 0.3f, 0.6f)
				.addBox(-2.6f, 4.9f, -0.3f, 5.2f, 0.3f, 0.6f)
				.addBox(-2.6f, -0.3f, -5.2f, 5.2f, 0.6f, 0.3f)
				.addBox(-2.6f, -0.3f, 4.9f, 5.2f, 0.6f, 0.3f);
		g.addOrReplaceChild(GRUND, grund, PartPose.ZERO);
		
		// Hauptfarbe: der Kessel
		g.addOrReplaceChild(HAUPT,
				c(WEISS).addBox(-2.6f, -4.5f, -5, 5.2f, 9, 10)
						.addBox(-2.6f, -5, -4.5f, 5.2f, 10, 9),
				PartPose.ZERO);
		
		// Zweitfarbe: die beiden Reifen, je 4 Quader
		CubeListBuilder reifen = c(WEISS);
		// The rings span x -3.4 to -2.6 and 2.6 to 3.4, so they cover the outer edge of each skin.
		for (float x : new float[] {-3.4f, 2.6f}) {
			reifen.addBox(x, -5.3f, -5.3f, 0.8f, 0.8f, 10.6f)
					.addBox(x, 4.5f, -5.3f, 0.8f, 0.8f, 10.6f)
					.addBox(x, -4.5f, -5.3f, 0.8f, 9, 0.8f)
					.addBox(x, -4.5f, 4.5f, 0.8f, 9, 0.8f);
		}
		g.addOrReplaceChild(ZWEIT, reifen, PartPose.ZERO);
	}
	
	// ---- Blasinstrumente und Lyra ------------------------------------
	
	/** Querflöte: Rohr mit Tonlöchern und Mundloch. */
	private static void querfloete(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.QUERFLOETE, PartPose.offset(0, 1.5f, -5.5f));
		CubeListBuilder b = c(SILBER)
				.addBox(-11.5f, -0.4f, -0.4f, 13, 0.8f, 0.8f);
		for (float x : new float[] {-9, -7.5f, -6, -4.5f, -3}) {
			b.addBox(x, -0.65f, -0.3f, 0.6f, 0.3f, 0.6f); // Tonlöcher
		}
		b.texOffs(SCHWARZ[0], SCHWARZ[1]).addBox(0.2f, -0.45f, -0.2f, 0.5f, 0.1f, 0.4f); // Mundloch
		g.addOrReplaceChild(GRUND, b, PartPose.ZERO);
	}
	
	/** Lyra: Rahmen mit Klangplatten und Haltestange, die Quasten in
	 *  der Hauptfarbe, ihre Kappen in der Zweitfarbe. */
	private static void lyra(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.LYRA, PartPose.offset(0, -5, -7));
		CubeListBuilder rahmen = c(SILBER)
				.addBox(-2.2f, 5, -0.3f, 4.4f, 0.6f, 0.6f) // Quersteg
				.addBox(-3.2f, -4.4f, -0.25f, 6.4f, 0.5f, 0.5f) // Querstab
				.addBox(-0.4f, 5.4f, -0.4f, 0.8f, 1, 0.8f) // Schlaufe
				.addBox(-0.6f, -6, -0.4f, 1.2f, 1.6f, 0.8f) // Knauf
				.addBox(-0.35f, -6.7f, -0.7f, 0.7f, 0.7f, 0.7f); // Ring
		// 8 Klangplatten, nach oben hin kürzer, dahinter zwei dunkle Stäbe
		CubeListBuilder platten = c(STAHL);
		for (int i = 0; i < 8; i++) {
			// Plate i lies one unit above plate i-1, and each plate is 0.25 shorter. Plate 0 sits
			// at y 3.5 with length 4.6; plate 7 sits at y -3.5 with length 2.85. Negative y points
			// up.
			float y = 3.5f - i;
			float laenge = 4.6f - i * 0.25f;
			platten.addBox(-laenge / 2, y - 0.25f, -0.2f, laenge, 0.5f, 0.4f);
		}
		platten.texOffs(DUNKEL[0], DUNKEL[1])
				.addBox(-1.4f, -4, 0.2f, 0.4f, 8.2f, 0.3f)
				.addBox(1, -4, 0.2f, 0.4f, 8.2f, 0.3f);
		// Plates, rod, arcs, horns and wings hang below GRUND, so they are shown and hidden with
		// it.
		PartDefinition grund = g.addOrReplaceChild(GRUND, rahmen, PartPose.ZERO);
		grund.addOrReplaceChild("platten", platten, PartPose.ZERO);
		
		// Haltestange, leicht gekippt
		grund.addOrReplaceChild("stange", c(DUNKEL)
				.addBox(-0.35f, 0, -0.35f, 0.7f, 11.1f, 0.7f),
				PartPose.offsetAndRotation(0, 5.3f, 0, 0.274f, 0, 0));
		
		// je Seite: Rahmenbögen, Horn und Flügel, dazu Quaste und Kappe
		CubeListBuilder qasten = c(WEISS);
		CubeListBuilder kappe = c(WEISS);
		for (int s : new int[] {-1, 1}) {
			// s = -1 is the right side, which matches the right arm at x = -6.
			String seite = s < 0 ? "_rechts" : "_links";
			grund.addOrReplaceChild("bogen_unten" + seite,
					c(SILBER).addBox(-0.3f, -2.3f, -0.3f, 0.6f, 4.6f, 0.6f),
					PartPose.offsetAndRotation(2.8f * s, 3.05f, 0, 0, 0, 0.26f * s));
			grund.addOrReplaceChild("bogen_mitte" + seite,
					c(SILBER).addBox(-0.3f, -2.3f, -0.3f, 0.6f, 4.6f, 0.6f),
					PartPose.offsetAndRotation(3.25f * s, -1.5f, 0, 0, 0, -0.065f * s));
			grund.addOrReplaceChild("horn" + seite, c(SILBER)
					.addBox(-0.3f, -1.25f, -0.3f, 0.6f, 2.5f, 0.6f)
					.addBox(-0.5f, -1.75f, -0.5f, 1, 1, 1),
					PartPose.offsetAndRotation(3.7f * s, -4.9f, 0, 0, 0, 0.5f * s));
			grund.addOrReplaceChild("fluegel" + seite,
					c(SILBER).addBox(s > 0 ? 0 : -2.2f, -0.35f, -0.2f, 2.2f, 0.7f, 0.4f),
					PartPose.offsetAndRotation(0.5f * s, -5.6f, 0, 0, 0, -0.5f * s));
			// Quaste (Hauptfarbe): Faden, Körper und Saum
			float x = 4.5f * s;
			qasten
					.addBox(x - 0.2f, -5.8f, -0.2f, 0.4f, 3, 0.4f)
					.addBox(x - 0.75f, -1.8f, -0.75f, 1.5f, 5.5f, 1.5f)
					.addBox(x - 0.9f, 2.5f, -0.9f, 1.8f, 1.4f, 1.8f);
			// Kappe der Quaste (Zweitfarbe)
			kappe
					.addBox(x - 0.6f, -2.8f, -0.6f, 1.2f, 1, 1.2f)
					.addBox(x - 0.85f, -1, -0.85f, 1.7f, 0.6f, 1.7f);
		}
		g.addOrReplaceChild(HAUPT, qasten, PartPose.ZERO);
		g.addOrReplaceChild(ZWEIT, kappe, PartPose.ZERO);
	}
	
	/** Trompete: Rohr, Schallbecher, Ventile und Mundstück. */
	private static void trompete(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.TROMPETE, PartPose.offset(0, 1.5f, -5));
		g.addOrReplaceChild(GRUND, c(MESSING)
				.addBox(-0.45f, -0.45f, -7, 0.9f, 0.9f, 7)
				.addBox(-1.4f, -1.4f, -8.4f, 2.8f, 2.8f, 1.4f) // Rand
				.addBox(-1, -1, -7.6f, 2, 2, 0.6f) // Becher
				.addBox(-0.4f, 0.6f, -6.2f, 0.8f, 0.8f, 4.5f) // Leitung
				.addBox(-0.4f, -0.45f, -6.2f, 0.8f, 1.9f, 0.8f) // Bogen vorn
				.addBox(-0.4f, -0.45f, -2, 0.8f, 1.9f, 0.8f) // Bogen hinten
				.texOffs(SILBER[0], SILBER[1])
				.addBox(-0.35f, -1.6f, -1.9f, 0.7f, 1.2f, 0.7f)
				.addBox(-0.35f, -1.6f, -2.8f, 0.7f, 1.2f, 0.7f)
				.addBox(-0.35f, -1.6f, -3.7f, 0.7f, 1.2f, 0.7f)
				.addBox(-0.3f, -0.3f, 0, 0.6f, 0.6f, 0.8f), // Mundstück
				PartPose.ZERO);
	}
	
	/** Klarinette: leicht geneigter Korpus mit Becher, Ringen und
	 *  Tonlöchern. */
	private static void klarinette(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.KLARINETTE, PartPose.offsetAndRotation(0, 1.5f, -4.8f, -0.160f, 0, 0));
		g.addOrReplaceChild(GRUND, c(SCHWARZ)
				.addBox(-0.5f, 0, -0.5f, 1, 10, 1)
				.addBox(-1, 9.6f, -1, 2, 1.4f, 2) // Becher
				.addBox(-0.35f, -1, -0.35f, 0.7f, 1, 0.7f) // Mundstück
				.texOffs(SILBER[0], SILBER[1])
				.addBox(-0.6f, 2.5f, -0.6f, 1.2f, 0.3f, 1.2f)
				.addBox(-0.6f, 5, -0.6f, 1.2f, 0.3f, 1.2f)
				.addBox(-0.6f, 7.5f, -0.6f, 1.2f, 0.3f, 1.2f)
				// Tonlöcher (an der Vorderseite)
				.addBox(-0.3f, 3.5f, -0.7f, 0.6f, 0.3f, 0.2f)
				.addBox(-0.3f, 6, -0.7f, 0.6f, 0.3f, 0.2f)
				.addBox(-0.3f, 8.3f, -0.7f, 0.6f, 0.3f, 0.2f),
				PartPose.ZERO);
	}
	
	/** Horn: Windungen, Schallrohr mit Becher, Mundrohr und Ventile. */
	private static void horn(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.HORN, PartPose.offset(0, 5, -7.5f));
		
		g.addOrReplaceChild(GRUND, c(MESSING)
				// Windungen
				.addBox(-2.8f, -2.5f, -0.6f, 1.1f, 6, 1.2f)
				.addBox(1.7f, -2.5f, -0.6f, 1.1f, 6, 1.2f)
				.addBox(-2.2f, 3.2f, -0.6f, 4.4f, 1.1f, 1.2f)
				.addBox(-2.2f, -3, -0.6f, 4.4f, 1, 1.2f)
				// Schallrohr
				.addBox(-4.6f, -8, -0.9f, 1.8f, 5.5f, 1.8f)
				.addBox(-4.6f, -3, -0.6f, 2.2f, 1, 1.2f)
				// Schallbecher
				.addBox(-5.6f, -9.3f, -1.9f, 3.8f, 1.3f, 3.8f)
				// Mundrohr
				.addBox(-0.3f, -3.8f, 0.6f, 0.6f, 0.6f, 2.4f)
				// Ventile
				.texOffs(SILBER[0], SILBER[1])
				.addBox(-1.2f, -4.2f, -1, 0.7f, 1.8f, 0.7f)
				.addBox(-0.2f, -4.2f, -1, 0.7f, 1.8f, 0.7f)
				.addBox(0.8f, -4.2f, -1, 0.7f, 1.8f, 0.7f), PartPose.ZERO);
		
	}
	
	/** Posaune: Zugrohr mit Schallstück, Mittelteil und Mundstück. */
	private static void posaune(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.POSAUNE, PartPose.offset(0, 1.5f, -4.5f));
		g.addOrReplaceChild(GRUND, c(MESSING)
				.addBox(-1.25f, -0.4f, -9, 0.8f, 0.8f, 9) // Zugrohr
				.addBox(-2.5f, -1.6f, -10.5f, 3.2f, 3.2f, 1.5f) // Schallstück
				.addBox(-1.25f, -0.4f, -0.8f, 1.6f, 0.8f, 0.8f) // Mittelteil
				.texOffs(SILBER[0], SILBER[1])
				.addBox(0.1f, -0.3f, -0.6f, 0.6f, 0.6f, 0.8f), // Mundstück
				PartPose.ZERO);
	}
	
	/** Tuba: Korpus, Schallrohr mit Becher, Mundstück und vier
	 *  Ventile. */
	private static void tuba(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.TUBA, PartPose.offset(-0.5f, 6.5f, -8.5f));
		g.addOrReplaceChild(GRUND, c(MESSING)
				.addBox(-2.5f, -4, -2.5f, 5, 8, 5) // Korpus
				.addBox(-3, 3.5f, -2, 6, 2.5f, 4) // Unterbogen
				.addBox(-6, -12, -1.6f, 3.2f, 8.5f, 3.2f) // Schallrohr
				.addBox(-7, -13.5f, -2.6f, 5.2f, 1.5f, 5.2f) // Schallbecher
				.addBox(-3.2f, -4.5f, -1, 1, 1.5f, 2) // Übergang
				.addBox(0.2f, -5.3f, 2.5f, 0.6f, 0.6f, 1.6f) // Mundstück
				.addBox(0.2f, -5, 2.5f, 0.6f, 1.5f, 0.6f)
				.texOffs(SILBER[0], SILBER[1])
				.addBox(-2, -2.2f, -2.9f, 0.7f, 2.5f, 0.6f) // Ventile
				.addBox(-1.1f, -2.2f, -2.9f, 0.7f, 2.5f, 0.6f)
				.addBox(-0.2f, -2.2f, -2.9f, 0.7f, 2.5f, 0.6f)
				.addBox(0.7f, -2.2f, -2.9f, 0.7f, 2.5f, 0.6f),
				PartPose.ZERO);
	}
	
	/** Pauken: zwei Kessel mit Fell, Spannreifen und je drei Beinen. */
	private static void pauken(PartDefinition w) {
		PartDefinition g = gruppe(w, Musikerrolle.PAUKE, PartPose.ZERO);
		CubeListBuilder b = c(KUPFER);
		for (int s : new int[] {-1, 1}) {
			// Both kettles share one builder and one group, mirrored at x = ±5. Going down, the
			// kettle spans y 13 to 17, the bottom 17 to 18.5 and the legs 18.5 to 24.
			float x = 5 * s;
			float z = -9.5f;
			// Kessel
			rund(b.texOffs(KUPFER[0], KUPFER[1]), x, 13, z, 4, 4);
			// Boden
			rund(b, x, 17, z, 3, 1.5f);
			// Fell
			rund(b.texOffs(FELL[0], FELL[1]), x, 12.7f, z, 3.9f, 0.3f);
			// Spannreifen
			b
					.texOffs(SILBER[0], SILBER[1])
					.addBox(x - 4.1f, 12.5f, z - 4.1f, 8.2f, 0.6f, 0.4f)
					.addBox(x - 4.1f, 12.5f, z + 3.7f, 8.2f, 0.6f, 0.4f)
					.addBox(x - 4.1f, 12.5f, z - 3.7f, 0.4f, 0.6f, 7.4f)
					.addBox(x + 3.7f, 12.5f, z - 3.7f, 0.4f, 0.6f, 7.4f);
			// Beine
			b
					.texOffs(DUNKEL[0], DUNKEL[1])
					.addBox(x - 3, 18.5f, z - 0.3f, 0.6f, 5.5f, 0.6f)
					.addBox(x + 2.4f, 18.5f, z - 0.3f, 0.6f, 5.5f, 0.6f)
					.addBox(x - 0.3f, 18.5f, z + 2.4f, 0.6f, 5.5f, 0.6f);
		}
		g.addOrReplaceChild(GRUND, b, PartPose.ZERO);
	}
	
	// ------------------------------------------------------------------
	// Laufzeit
	// ------------------------------------------------------------------
	
	/** Ob das Instrument Teile in der Haupt- oder Zweitfarbe hat. */
	public static boolean hatFarbteile(Musikerrolle rolle) {
		// This must agree with the groups that get a HAUPT or ZWEIT child. KLEINE_TROMMEL has only
		// HAUPT, while GROSSE_TROMMEL and LYRA have both.
		return rolle == Musikerrolle.KLEINE_TROMMEL
				|| rolle == Musikerrolle.GROSSE_TROMMEL
				|| rolle == Musikerrolle.LYRA;
	}
	
	@Override
	public void setupAnim(LivingEntityRenderState state) {
		super.setupAnim(state);
		Musikerrolle rolle = SpielmannsSchicht.rolle(state);
		// Without a role the whole root is hidden. The early return leaves every other part's
		// state as it was.
		this.root().visible = rolle != null;
		if (rolle == null) {
			return;
		}
		
		// Arme in die Haltung der Rolle stellen (siehe [Musikerhaltung])
		Musikerhaltung.stellen(Musikerhaltung.winkel(rolle, state.ageInTicks), this.rechts, this.links);
		
		// One instance of this model is built per Lage, and each draws only its own share of the
		// same parts.
		boolean grund = this.lage == Lage.GRUND;
		// Hände und gehaltene Teile nur in der Grundlage
		for (ModelPart arm : List.of(this.rechts, this.links)) {
			// HAND must match the literal "hand" used when the hand boxes are built.
			arm.getChild("schuetzenfest_unterarm").getChild(HAND).visible = grund;
		}
		// Held parts of every role are visited, so switching roles also hides the parts of the old
		// one. A part shows only in the GRUND layer and only for the current role.
		this.gehalten.forEach((r, teile) -> teile.forEach(teil -> teil.visible = grund && r == rolle));
		
		// nur die Gruppe der Rolle, darin die Teile der eigenen Lage
		this.gruppen.forEach((r, gruppe) -> {
			// Every layer's children are set even when the group is hidden. That way no visibility
			// is left stale from an earlier role.
			gruppe.visible = r == rolle;
			sichtbar(gruppe, GRUND, grund);
			sichtbar(gruppe, HAUPT, this.lage == Lage.HAUPTFARBE);
			sichtbar(gruppe, ZWEIT, this.lage == Lage.ZWEITFARBE);
		});
	}
	
	/**
	 * Most instruments have only a GRUND child, so missing HAUPT or ZWEIT children are skipped.
	 * Only direct children are checked, so parts hanging below GRUND (lyra plates, rod, arcs)
	 * follow its visibility.
	 */
	private static void sichtbar(ModelPart gruppe, String nachfahr, boolean an) {
		if (gruppe.hasChild(nachfahr)) {
			gruppe.getChild(nachfahr).visible = an;
		}
	}
	
}
