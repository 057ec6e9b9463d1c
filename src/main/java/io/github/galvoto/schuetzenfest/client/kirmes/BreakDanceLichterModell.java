/*
 * Builds and animates the Break Dance bulbs as a part tree: root holds drehteil, which holds 4
 * crosses with 16 gondolas between them, and the prunk parts sit directly on root. Each bulb hangs
 * under the part its Platz names in eltern, or under root when eltern is null. createBodyLayer
 * builds this tree, and the constructor walks the same names and the same gondola-to-cross mapping
 * to find the parts again. setupAnim first poses the moving parts from the state's winkel, then
 * sets each bulb's visibility from BreakDanceLichter.leuchtet. Across the lit and dark instances,
 * each bulb is shown in exactly one.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceGeometrie;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceLampen;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceLichter;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Die Lichter des Break Dance. Die Teile drehen sich wie im {@link BreakDanceModell},
 * damit die Lampen mitlaufen. Die Lage der Lampen kommt von {@link BreakDanceLampen}.
 */
public class BreakDanceLichterModell extends EntityModel<FahrgeschaeftRenderState> {
	public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("break_dance"),
			"lichter_an");
	public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("break_dance"),
			"lichter_aus");

	private final boolean an;
	private final ModelPart drehteil;
	/**
	 * Four crosses, matching the array size that createBodyLayer builds.
	 */
	private final ModelPart[] kreuze = new ModelPart[4];
	/**
	 * Sixteen gondolas, matching the loop bound in createBodyLayer.
	 */
	private final ModelPart[] gondeln = new ModelPart[16];

	/** Eine Lampe und die Bedingung, unter der sie leuchtet. */
	private record Lampe(ModelPart teil, BreakDanceLichter.Gruppe gruppe, int index, int anzahl, int platz) {
	}

	private final List<Lampe> lampen;

	public BreakDanceLichterModell(ModelPart root, boolean an) {
		super(root);
		this.an = an;
		drehteil = root.getChild("drehteil");
		// Teile nach Namen merken, damit jede Lampe an ihrem Elternteil gefunden wird.
		Map<String, ModelPart> teile = new HashMap<>();
		teile.put("drehteil", drehteil);
		for (int k = 0; k < kreuze.length; k++) {
			kreuze[k] = drehteil.getChild(BreakDanceLampen.kreuz(k));
			teile.put(BreakDanceLampen.kreuz(k), kreuze[k]);
		}
		for (int g = 0; g < gondeln.length; g++) {
			// Gondola g is looked up under cross BreakDanceGeometrie.kreuz(g), the same parent
			// createBodyLayer gives it, so both sides must use this mapping.
			gondeln[g] = kreuze[BreakDanceGeometrie.kreuz(g)].getChild(BreakDanceLampen.gondel(g));
			teile.put(BreakDanceLampen.gondel(g), gondeln[g]);
		}
		for (int p = 0; p < BreakDanceLampen.PRUNKSTERNE.size(); p++) {
			// Prunk parts are children of root, not drehteil, so drehen does not turn them.
			teile.put(BreakDanceLampen.prunk(p), root.getChild(BreakDanceLampen.prunk(p)));
		}
		List<Lampe> liste = new ArrayList<>();
		for (BreakDanceLampen.Platz p : BreakDanceLampen.plaetze()) {
			// Precondition: a non-null eltern must be one of the names put into the map above,
			// since otherwise get returns null.
			ModelPart eltern = p.eltern() == null ? root : teile.get(p.eltern());
			liste.add(new Lampe(eltern.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
		}
		lampen = List.copyOf(liste);
	}

	/** Schicht der leuchtenden Lampen, aufgebaut aus {@link BreakDanceLampen#plaetze()}. */
	public static LayerDefinition createBodyLayerAn() {
		return createBodyLayer(true);
	}

	public static LayerDefinition createBodyLayerAus() {
		return createBodyLayer(false);
	}

	private static LayerDefinition createBodyLayer(boolean an) {
		MeshDefinition netz = new MeshDefinition();
		PartDefinition wurzel = netz.getRoot();
		Map<String, PartDefinition> teile = new HashMap<>();
		// drehteil has no cubes and only carries the pose from BreakDanceModell.drehteilPose(), so
		// everything below it starts from the ride's turning centre.
		PartDefinition dreh = wurzel.addOrReplaceChild("drehteil", CubeListBuilder.create(), BreakDanceModell.drehteilPose());
		teile.put("drehteil", dreh);
		PartDefinition[] kreuze = new PartDefinition[4];
		for (int k = 0; k < kreuze.length; k++) {
			float[] lage = BreakDanceLampen.kreuzLage(k);
			kreuze[k] = dreh.addOrReplaceChild(BreakDanceLampen.kreuz(k), CubeListBuilder.create(),
					PartPose.offset(lage[0], 0.0F, lage[1]));
			teile.put(BreakDanceLampen.kreuz(k), kreuze[k]);
		}
		for (int g = 0; g < 16; g++) {
			float[] lage = BreakDanceLampen.gondelLage(g);
			teile.put(BreakDanceLampen.gondel(g), kreuze[BreakDanceGeometrie.kreuz(g)]
					.addOrReplaceChild(BreakDanceLampen.gondel(g), CubeListBuilder.create(), PartPose.offset(lage[0], 0.0F, lage[1])));
		}
		for (int p = 0; p < BreakDanceLampen.PRUNKSTERNE.size(); p++) {
			// Each prunk part is posed from its PRUNKSTERNE entry through
			// BreakDanceModell.prunkPose.
			teile.put(BreakDanceLampen.prunk(p), wurzel.addOrReplaceChild(BreakDanceLampen.prunk(p), CubeListBuilder.create(),
					BreakDanceModell.prunkPose(BreakDanceLampen.PRUNKSTERNE.get(p))));
		}
		// Bulbs are added last because every named parent must already exist in the map when a
		// bulb is attached.
		for (BreakDanceLampen.Platz p : BreakDanceLampen.plaetze()) {
			PartDefinition eltern = p.eltern() == null ? wurzel : teile.get(p.eltern());
			eltern.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
					PartPose.offset(p.x(), p.y(), p.z()));
		}
		// Texture size is 256 × 32 pixels, the same as the other bulb layers.
		return LayerDefinition.create(netz, 256, 32);
	}

	@Override
	public void setupAnim(FahrgeschaeftRenderState zustand) {
		super.setupAnim(zustand);
		// drehteil, the crosses and the gondolas are rotated from zustand.winkel, and bulbs
		// attached to them move along as child parts.
		BreakDanceModell.drehen(drehteil, kreuze, gondeln, zustand.winkel);
		for (Lampe l : lampen) {
			// The faehrt flag is passed as well, so the light pattern can differ between a running
			// and a standing ride.
			boolean leuchtet = BreakDanceLichter.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(), zustand.ageInTicks, zustand.faehrt);
			// Sichtbar, wenn der Leuchtzustand der Lampe zu dieser Schicht passt.
			l.teil().visible = leuchtet == an;
		}
	}
}
