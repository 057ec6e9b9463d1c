/*
 * Builds and draws a glass as flat-shaded quads around a vertical axis at the block centre (0.5,
 * 0.5), with SEITEN segments per ring. The wall, rim and base come from the GlasProfil and are
 * computed once in the constructor. Liquid, foam and ice are rebuilt from the Lage on every
 * glasUndInhalt call and drawn between the wall faces turned away from the camera and those turned
 * towards it. The sticker is a separate vertex grid with its own UVs drawn by aufkleber, and
 * umriss returns a box enclosing the glass, foam crown and sticker area.
 */
package io.github.galvoto.schuetzenfest.client.getraenk;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galvoto.schuetzenfest.festplatz.glas.GlasProfil;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Geometrie eines Glases nach einem {@link GlasProfil}: Glaswand mit Rand und Unterteil,
 * Flüssigkeit mit gekippter Oberfläche, Schaum, Eiswürfel und optionaler Aufkleber. */
final class GlasGeometrie {

	/**
	 * Segments per ring; angle 0 points towards +Z because x uses the sine and z the cosine of the
	 * angle.
	 */
	static final int SEITEN = 12;
	private static final double AUFKLEBER = 0.004;
	private static final double KRONE = 0.025;
	/**
	 * Lower bound for the y part of the surface normal, which inhalt and eis divide by.
	 */
	private static final float MIN_NORMALE_Y = 0.25f;
	private static final double EIS = 0.075;
	/**
	 * Ice cube offsets in x and z, as fractions of the liquid radius at the fill level.
	 */
	private static final double[][] EIS_LAGE = {{-0.35, 0.25}, {0.30, -0.30}, {0.05, 0.45}};
	private static final int GLAS = 0x4DDCECF4, GLAS_RAND = 0xB48FA6B3, GLAS_BODEN = 0x8CB9D3E0;
	private static final int SCHAUM_SEITE = 0xF0F4EFE0, SCHAUM_OBEN = 0xF5FFFBF2, EIS_FARBE = 0xB4F2FAFC;
	/**
	 * Replaces the alpha of all three liquid colours, so the alpha in Lage.farben is ignored.
	 */
	private static final int ALPHA_FLUESSIG = 0xD9;
	/**
	 * Centre of the axis, and also the single UV that zeichnen gives every vertex of the glass and
	 * its content.
	 */
	private static final float U = 0.5f, V = 0.5f;

	/**
	 * Pixel rectangle on a 64 by 64 grid: x maps across the block width and y halved gives a
	 * profile row, see ecke and umriss.
	 */
	record Bereich(int links, int oben, int rechts, int unten) {
		static final Bereich KOEPI_WAPPEN = new Bereich(20, 6, 45, 42);

		boolean gueltig() {
			// Requires a non-empty rectangle inside the grid; a failing Bereich is dropped in the
			// constructor.
			return links >= 0 && oben >= 0 && rechts <= 64 && unten <= 64 && rechts > links && unten > oben;
		}
	}

	/** Zustand beim Zeichnen: Richtung nach oben, Welle der Oberfläche, Füllstand (rest von
	 * voll), Kameraposition und die drei Flüssigkeitsfarben (dunkel, mittel, hell). */
	record Lage(Vector3f oben, float welle, int rest, int voll, Vector3f kamera, int[] farben) {}

	/**
	 * Holds four vertices as consecutive xyz triples plus one normal and colour; the m methods
	 * give the centroid used for the camera side test.
	 */
	private record Viereck(float[] p, float nx, float ny, float nz, int farbe) {
		float mx() {
			return (p[0] + p[3] + p[6] + p[9]) / 4f;
		}

		float my() {
			return (p[1] + p[4] + p[7] + p[10]) / 4f;
		}

		float mz() {
			return (p[2] + p[5] + p[8] + p[11]) / 4f;
		}
	}

	private final GlasProfil form;
	private final List<Viereck> glasFlaechen;
	private final @Nullable Bereich bereich;
	private final int eis;

	GlasGeometrie(GlasProfil form, @Nullable Bereich bereich, int eis) {
		this.form = form;
		// An invalid rectangle becomes null, so no sticker is drawn and umriss does not widen for
		// it.
		this.bereich = bereich != null && bereich.gueltig() ? bereich : null;
		// Clamped to 0..3 because eis indexes EIS_LAGE, e.g. 5 becomes 3 and -1 becomes 0.
		this.eis = Math.max(0, Math.min(eis, EIS_LAGE.length));
		glasFlaechen = glas(form);
	}

	GlasProfil form() {
		return form;
	}

	/** Zeichnet die von der Kamera abgewandten Glasflächen, dann den Inhalt und zuletzt
	 * die der Kamera zugewandten Glasflächen darüber. */
	void glasUndInhalt(PoseStack.Pose pose, VertexConsumer vc, Lage lage, int licht, int overlay) {
		var hinten = new ArrayList<Viereck>();
		var vorn = new ArrayList<Viereck>();
		Vector3f k = lage.kamera();
		for (Viereck v : glasFlaechen) {
			// Dot product of the face normal with the vector from centroid to camera; positive
			// means the camera is in front of the face, zero counts as rear. The camera must be
			// given in the same local coordinates as the quads.
			float zuKamera = (k.x - v.mx()) * v.nx() + (k.y - v.my()) * v.ny() + (k.z - v.mz()) * v.nz();
			(zuKamera > 0 ? vorn : hinten).add(v);
		}
		// The order matters: later quads are layered over earlier ones, so the content appears
		// behind the front wall and over the rear wall.
		zeichnen(pose, vc, hinten, licht, overlay);
		zeichnen(pose, vc, inhalt(lage), licht, overlay);
		zeichnen(pose, vc, vorn, licht, overlay);
	}

	private static void zeichnen(PoseStack.Pose pose, VertexConsumer vc, List<Viereck> liste, int licht, int overlay) {
		for (Viereck v : liste) {
			for (int i = 0; i < 4; i++) {
				vc.addVertex(pose, v.p()[i * 3], v.p()[i * 3 + 1], v.p()[i * 3 + 2]).setColor(v.farbe()).setUv(U, V).setOverlay(overlay).setLight(licht)
						.setNormal(pose, v.nx(), v.ny(), v.nz());
			}
		}
	}

	private static List<Viereck> glas(GlasProfil f) {
		var l = new ArrayList<Viereck>();
		double[] ringe = f.kelchZeilen();
		for (int r = 0; r + 1 < ringe.length; r++)
			wand(l, ringe[r], f.radius(ringe[r]), ringe[r + 1], f.radius(ringe[r + 1]), GLAS);
		// Rim ring from the outer radius to rand*(1-wand), e.g. radius 0.2 and wand 0.1 give an
		// inner edge at 0.18.
		double rand = f.radius(f.randZeile());
		scheibe(l, GlasProfil.hoehe(f.randZeile()), rand, rand * (1 - f.wand()), true, GLAS_RAND);
		double[][] u = f.unterteil();
		int n = u[0].length;
		for (int i = 0; i + 1 < n; i++) {
			// Row 0 of unterteil holds profile rows and row 1 radii in 1/32 block, e.g. 8 becomes
			// 0.25.
			double z0 = u[0][i], z1 = u[0][i + 1], r0 = u[1][i] / 32.0, r1 = u[1][i + 1] / 32.0;
			// Two equal rows mark a step; without a radius change the pair adds nothing.
			if (z1 - z0 < 1.0e-6) {
				if (Math.abs(r1 - r0) > 1.0e-6) // Stufe im Profil: Ringscheibe nach oben/unten
					scheibe(l, GlasProfil.hoehe(z0), Math.max(r0, r1), Math.min(r0, r1), r1 > r0, GLAS_BODEN);
			} else wand(l, z0, r0, z1, r1, GLAS_BODEN);
		}
		double rUnten = u[1][n - 1] / 32.0;
		// An inner radius of 0 collapses the ring into a filled disc facing down.
		scheibe(l, GlasProfil.hoehe(u[0][n - 1]), rUnten, 0, false, GLAS_BODEN); // runder Boden
		// Immutable, because the same list is split into rear and front faces on every draw.
		return List.copyOf(l);
	}

	/** Mantelfläche zwischen zwei Profilzeilen, stückweise flach mit der Normalen in der Segmentmitte. */
	private static void wand(List<Viereck> l, double zeileOben, double rOben, double zeileUnten, double rUnten, int farbe) {
		float yo = (float) GlasProfil.hoehe(zeileOben), yu = (float) GlasProfil.hoehe(zeileUnten);
		for (int j = 0; j < SEITEN; j++) {
			double a = winkel(j), b = winkel(j + 1), m = (a + b) / 2;
			double dy = yo - yu, dr = rUnten - rOben; // Tangente im Meridianschnitt
			// The tangent from bottom to top (rOben-rUnten, dy) turned outward gives (dy,
			// rUnten-rOben): a cylinder gets a horizontal normal, a wall widening upward tilts it
			// downward.
			Vector3f n = new Vector3f((float) (Math.sin(m) * dy), (float) dr, (float) (Math.cos(m) * dy)).normalize();
			// Vertices run bottom a, bottom b, top b, top a.
			l.add(new Viereck(new float[] {x(a, rUnten), yu, z(a, rUnten), x(b, rUnten), yu, z(b, rUnten), x(b, rOben), yo, z(b, rOben), x(a, rOben), yo, z(a, rOben)},
					n.x, n.y, n.z, farbe));
		}
	}

	/** Waagrechte Ringscheibe zwischen äußerem und innerem Radius, gewickelt je nach Seite. */
	private static void scheibe(List<Viereck> l, double y, double aussen, double innen, boolean nachOben, int farbe) {
		float fy = (float) y;
		for (int j = 0; j < SEITEN; j++) {
			double a = winkel(j), b = winkel(j + 1);
			float[] p = nachOben
					? new float[] {x(a, innen), fy, z(a, innen), x(a, aussen), fy, z(a, aussen), x(b, aussen), fy, z(b, aussen), x(b, innen), fy, z(b, innen)}
					: new float[] {x(b, innen), fy, z(b, innen), x(b, aussen), fy, z(b, aussen), x(a, aussen), fy, z(a, aussen), x(a, innen), fy, z(a, innen)};
			// With innen 0 the two inner vertices coincide at the axis and the quad is drawn as a
			// triangle.
			l.add(new Viereck(p, 0, nachOben ? 1 : -1, 0, farbe));
		}
	}

	private List<Viereck> inhalt(Lage lage) {
		var l = new ArrayList<Viereck>();
		int[] f = lage.farben();
		int dunkel = ALPHA_FLUESSIG << 24 | f[0] & 0xFFFFFF;
		int mittel = ALPHA_FLUESSIG << 24 | f[1] & 0xFFFFFF;
		int hell = ALPHA_FLUESSIG << 24 | f[2] & 0xFFFFFF;
		// Copied so that clamping below does not change lage.oben.
		Vector3f n = new Vector3f(lage.oben());
		// The negated comparison also catches NaN. Example: (1, 0, 0) becomes (1, 0.25, 0) and
		// after normalising has y of about 0.2425, still far from zero.
		if (!(n.y >= MIN_NORMALE_Y)) { // zu stark gekippt: Normale begrenzen, damit die Division durch n.y stabil bleibt
			n.y = MIN_NORMALE_Y;
			n.normalize();
		}
		double pegel = form.pegelZeile(lage.rest(), lage.voll());
		double schaum = form.schaumZeilen(lage.rest(), lage.voll()) / 32.0;
		double hMitte = GlasProfil.hoehe(pegel), hRand = GlasProfil.hoehe(form.randZeile());
		double hBoden = GlasProfil.hoehe(form.inhaltUnten());
		double rPegel = form.innen(pegel);
		double[] ringe = form.kelchZeilen();
		// Höhe der gekippten Oberfläche an jeder Ecke der Innenwand, begrenzt auf den Boden
		// und den Rand abzüglich des halben Schaums.
		double[] hoehe = new double[SEITEN + 1];
		for (int j = 0; j <= SEITEN; j++) {
			double a = winkel(j);
			// Height of the plane through the centre at hMitte with normal n, taken at radius
			// rPegel for every corner, not at the actual wall radius.
			double h = hMitte - (n.x * Math.sin(a) * rPegel + n.z * Math.cos(a) * rPegel) / n.y;
			// The floor clamp is applied last, so it wins if the rim limit lies below the floor.
			hoehe[j] = Math.max(hBoden, Math.min(hRand - schaum * 0.5, h));
		}
		for (int j = 0; j < SEITEN; j++) {
			double a = winkel(j), b = winkel(j + 1), m = (a + b) / 2;
			for (int r = 0; r + 1 < ringe.length; r++) {
				double ho = GlasProfil.hoehe(ringe[r]), hu = Math.max(hBoden, GlasProfil.hoehe(ringe[r + 1]));
				// Expects kelchZeilen ordered from top to bottom; a band whose top is not above
				// its bottom is skipped.
				if (ho <= hu || hoehe[j] <= hu && hoehe[j + 1] <= hu) continue; // Ring leer oder ganz über der Oberfläche
				// Clips the band top to the surface height at each corner, and the radii follow
				// the profile at the clipped heights.
				double hoA = Math.max(hu, Math.min(ho, hoehe[j])), hoB = Math.max(hu, Math.min(ho, hoehe[j + 1]));
				double ru = form.innen(GlasProfil.zeile(hu)), raO = form.innen(GlasProfil.zeile(hoA)), rbO = form.innen(GlasProfil.zeile(hoB));
				// Bands ending within 0.08 of the floor get the dark colour, the rest the middle
				// one.
				l.add(new Viereck(new float[] {x(a, ru), (float) hu, z(a, ru), x(b, ru), (float) hu, z(b, ru), x(b, rbO), (float) hoB, z(b, rbO), x(a, raO),
						(float) hoA, z(a, raO)}, (float) Math.sin(m), 0, (float) Math.cos(m), hu < hBoden + 0.08 ? dunkel : mittel));
			}
		}
		double rBoden = form.innen(form.inhaltUnten());
		for (int j = 0; j < SEITEN; j++) { // Boden des Flüssigkeitskörpers
			double a = winkel(j), b = winkel(j + 1);
			// Fan from the axis: first and last vertex both lie at the centre, wound to face down.
			l.add(new Viereck(new float[] {U, (float) hBoden, V, x(b, rBoden), (float) hBoden, z(b, rBoden), x(a, rBoden), (float) hBoden, z(a, rBoden), U,
					(float) hBoden, V}, 0, -1, 0, dunkel));
		}
		float welle = lage.welle();
		eis(l, n, hMitte + welle, hBoden, hRand, rPegel);
		if (schaum <= 0) {
			// Only the centre vertex gets the wave offset; the rim heights stay clamped, so the
			// wave lifts or lowers the middle of the surface.
			deckel(l, hoehe, hMitte + welle, n, hell);
			return l;
		}
		// Schaumschicht über der Flüssigkeit
		double[] schaumOben = new double[SEITEN + 1];
		// The foam top is the liquid surface raised by the foam thickness and is not clamped
		// again.
		for (int j = 0; j <= SEITEN; j++) schaumOben[j] = hoehe[j] + schaum;
		for (int j = 0; j < SEITEN; j++) {
			double a = winkel(j), b = winkel(j + 1), m = (a + b) / 2;
			double rau = form.innen(GlasProfil.zeile(hoehe[j])), rbu = form.innen(GlasProfil.zeile(hoehe[j + 1]));
			double rao = form.innen(GlasProfil.zeile(schaumOben[j])), rbo = form.innen(GlasProfil.zeile(schaumOben[j + 1]));
			l.add(new Viereck(new float[] {x(a, rau), (float) hoehe[j], z(a, rau), x(b, rbu), (float) hoehe[j + 1], z(b, rbu), x(b, rbo), (float) schaumOben[j + 1],
					z(b, rbo), x(a, rao), (float) schaumOben[j], z(a, rao)}, (float) Math.sin(m), 0, (float) Math.cos(m), SCHAUM_SEITE));
		}
		// A full glass raises only the centre of the foam top by KRONE, forming a dome.
		double krone = form.voll(lage.rest(), lage.voll()) ? KRONE : 0; // volles Glas: Schaumkrone in der Mitte
		deckel(l, schaumOben, hMitte + schaum + krone + welle, n, SCHAUM_OBEN);
		return l;
	}

	/** Bis zu drei gedrehte Eiswürfel, die mit Pegel und Welle unter der Oberfläche schwimmen. */
	private void eis(List<Viereck> l, Vector3f n, double hMitte, double hBoden, double hRand, double rPegel) {
		// Cube edge length, at most 0.075 and shrunk in narrow glasses, e.g. rPegel 0.05 gives
		// 0.04.
		double s = Math.min(EIS, rPegel * 0.8);
		for (int i = 0; i < eis; i++) {
			double dx = EIS_LAGE[i][0] * rPegel, dz = EIS_LAGE[i][1] * rPegel;
			double oberflaeche = hMitte - (n.x * dx + n.z * dz) / n.y; // Höhe der gekippten Oberfläche an dieser Stelle
			// Two thirds of the cube sit below the surface: surface 0.5 and edge 0.075 give a
			// bottom of 0.45 and a top of 0.525; the rim and floor bounds override this.
			double unten = Math.max(hBoden, Math.min(hRand - s, oberflaeche - s * 2.0 / 3.0));
			// Each cube is turned by a further 0.6 radians about the vertical axis; it stays
			// upright while only its height follows the tilted surface.
			wuerfel(l, U + dx, unten, V + dz, s, i * 0.6);
		}
	}

	private static void wuerfel(List<Viereck> l, double mx, double y, double mz, double s, double drehung) {
		double c = Math.cos(drehung) * s / 2, d = Math.sin(drehung) * s / 2;
		// Square corners rotated by the angle; at angle 0 they run (-s/2,-s/2), (+s/2,-s/2),
		// (+s/2,+s/2), (-s/2,+s/2) around the centre.
		double[][] e = {{mx - c + d, mz - d - c}, {mx + c + d, mz + d - c}, {mx + c - d, mz + d + c}, {mx - c - d, mz - d + c}};
		float yu = (float) y, yo = (float) (y + s);
		for (int i = 0; i < 4; i++) {
			double[] p = e[i], q = e[(i + 1) % 4];
			// Edge direction turned by 90 degrees and divided by the edge length s, so it is a
			// unit outward normal; edge 0 to 1 at angle 0 gives (0, -1).
			float nx = (float) ((q[1] - p[1]) / s), nz = (float) (-(q[0] - p[0]) / s);
			l.add(new Viereck(new float[] {(float) p[0], yu, (float) p[1], (float) p[0], yo, (float) p[1], (float) q[0], yo, (float) q[1], (float) q[0], yu,
					(float) q[1]}, nx, 0, nz, EIS_FARBE));
		}
		// The top uses the reverse corner order of the bottom, so the two faces wind oppositely.
		l.add(new Viereck(new float[] {(float) e[0][0], yo, (float) e[0][1], (float) e[3][0], yo, (float) e[3][1], (float) e[2][0], yo, (float) e[2][1], (float) e[1][0], yo,
				(float) e[1][1]}, 0, 1, 0, EIS_FARBE));
		l.add(new Viereck(new float[] {(float) e[0][0], yu, (float) e[0][1], (float) e[1][0], yu, (float) e[1][1], (float) e[2][0], yu, (float) e[2][1], (float) e[3][0], yu,
				(float) e[3][1]}, 0, -1, 0, EIS_FARBE));
	}

	/** Fächerförmiger Deckel von der Mittelachse bis zur Innenwand, folgt dem Profil. */
	private void deckel(List<Viereck> l, double[] hoehe, double mitteY, Vector3f n, int farbe) {
		for (int j = 0; j < SEITEN; j++) {
			double a = winkel(j), b = winkel(j + 1);
			double ra = form.innen(GlasProfil.zeile(hoehe[j])), rb = form.innen(GlasProfil.zeile(hoehe[j + 1]));
			l.add(new Viereck(new float[] {U, (float) mitteY, V, x(a, ra), (float) hoehe[j], z(a, ra), x(b, rb), (float) hoehe[j + 1], z(b, rb), U, (float) mitteY, V},
					n.x, n.y, n.z, farbe));
		}
	}

	boolean hatAufkleber() {
		return bereich != null;
	}

	/** Aufkleber auf der +Z-Seite, als Gitter aus Vierecken der Glasform angepasst. */
	void aufkleber(PoseStack.Pose pose, VertexConsumer vc, int licht, int overlay) {
		var b = bereich;
		if (b == null) return;
		// About one cell per 3 pixels, e.g. KOEPI_WAPPEN (25 by 36 pixels) gives 8 columns and 12
		// rows.
		int spalten = Math.max(2, Math.min(12, Math.round((b.rechts() - b.links()) / 3f)));
		int reihen = Math.max(2, Math.min(14, Math.round((b.unten() - b.oben()) / 3f)));
		for (int s = 0; s < spalten; s++) for (int r = 0; r < reihen; r++) {
			float u0 = (float) s / spalten, u1 = (float) (s + 1) / spalten;
			float v0 = (float) r / reihen, v1 = (float) (r + 1) / reihen;
			// Each cell runs lower left, lower right, upper right, upper left in sticker UV, which
			// spans 0..1 over the whole grid.
			ecke(pose, vc, b, u0, v1, licht, overlay);
			ecke(pose, vc, b, u1, v1, licht, overlay);
			ecke(pose, vc, b, u1, v0, licht, overlay);
			ecke(pose, vc, b, u0, v0, licht, overlay);
		}
	}

	private void ecke(PoseStack.Pose pose, VertexConsumer vc, Bereich b, float u, float v, int licht, int overlay) {
		// Sticker pixel y halved gives the profile row, e.g. pixel 6 becomes row 3.
		double zeile = (b.oben() + v * (b.unten() - b.oben())) / 2.0;
		double dx = (b.links() + u * (b.rechts() - b.links())) / 64.0 - U;
		// Tiefe aus dem Umrissradius, mindestens 15 % davon, knapp vor der Außenwand.
		double r = form.umrissRadius(zeile);
		// Point on the outline circle at x offset dx, e.g. r 0.2 and dx -0.1875 give about 0.07;
		// beyond the circle the depth stays at 0.15 r, then moved 0.004 outward.
		double dz = Math.sqrt(Math.max(r * r - dx * dx, 0.15 * 0.15 * r * r)) + AUFKLEBER;
		Vector3f n = new Vector3f((float) dx, 0, (float) dz).normalize();
		// Colour -1 is opaque white and the normal points radially outward.
		vc.addVertex(pose, (float) (U + dx), (float) GlasProfil.hoehe(zeile), (float) (V + dz)).setColor(-1).setUv(u, v).setOverlay(overlay).setLight(licht)
				.setNormal(pose, n.x, n.y, n.z);
	}

	private static double winkel(int j) {
		return 2 * Math.PI * j / SEITEN;
	}

	private static float x(double winkel, double r) {
		return (float) (U + Math.sin(winkel) * r);
	}

	private static float z(double winkel, double r) {
		return (float) (V + Math.cos(winkel) * r);
	}

	/** Begrenzungsquader {minX, minY, minZ, maxX, maxY, maxZ} des Glases einschließlich
	 * Schaumkrone und Aufkleber. */
	float[] umriss() {
		// Adds a 0.01 margin around the widest radius.
		float r = (float) form.maxRadius() + 0.01f;
		float oben = (float) (GlasProfil.hoehe(form.randZeile()) + KRONE + 0.05);
		if (bereich != null) {
			// The sticker may reach above the rim; its top pixel row is used as a height.
			oben = Math.max(oben, (float) GlasProfil.hoehe(bereich.oben() / 2.0));
			r = Math.max(r, Math.abs(bereich.links() / 64f - U) + 0.01f);
			r = Math.max(r, Math.abs(bereich.rechts() / 64f - U) + 0.01f);
		}
		return new float[] {U - r, (float) GlasProfil.hoehe(form.fussEnde()), V - r, U + r, oben, V + r};
	}
}
