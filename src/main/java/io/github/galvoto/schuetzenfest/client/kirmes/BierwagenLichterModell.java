/*
 * Builds and animates the beer wagon's bulbs, with one instance for the lit layer and one for the
 * dark layer. The mesh in createBodyLayer and the lookup in the constructor both walk
 * BierwagenLampen.plaetze() and use each Platz name as the part name, so every built bulb is found
 * again by name. In setupAnim, each bulb asks BierwagenLampen.leuchtet whether it is on at the
 * current age. It is shown only where that answer matches the model's an flag, so for a given age
 * each bulb is visible in exactly one of the two instances.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.BierwagenLampen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Leuchtende oder dunkle Lampen des Bierwagens.
 * Die Birnen kommen aus dem Baukasten der Riesenrad-Lichter.
 */
public class BierwagenLichterModell extends EntityModel<LosbudenLichterRenderState> {
	public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("bierwagen_lichter"),
			"an");
	public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("bierwagen_lichter"),
			"aus");

	/**
	 * True for the lit-bulb instance and false for the dark one; setupAnim compares each bulb's
	 * state against it.
	 */
	private final boolean an;
	/** Alle Lampen mit ihren Leuchtbedingungen, vorab nachgeschlagen. */
	private final List<Lampe> lampen;

	private record Lampe(ModelPart teil, BierwagenLampen.Gruppe gruppe, int index, int anzahl, int platz) {
	}

	public BierwagenLichterModell(ModelPart root, boolean an) {
		super(root);
		this.an = an;
		List<Lampe> liste = new ArrayList<>();
		for (BierwagenLampen.Platz p : BierwagenLampen.plaetze()) {
			// getChild finds the part by the Platz name, so this only works when the baked layer
			// was built from the same plaetze() list.
			liste.add(new Lampe(root.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
		}
		lampen = List.copyOf(liste);
	}

	/** Schicht der leuchtenden Lampen. */
	public static LayerDefinition createBodyLayerAn() {
		return createBodyLayer(true);
	}

	/**
	 * Dark-bulb counterpart: same positions and names, but birne is called with an = false.
	 */
	public static LayerDefinition createBodyLayerAus() {
		return createBodyLayer(false);
	}

	private static LayerDefinition createBodyLayer(boolean an) {
		MeshDefinition netz = new MeshDefinition();
		PartDefinition wurzel = netz.getRoot();
		for (BierwagenLampen.Platz p : BierwagenLampen.plaetze()) {
			// Each bulb's geometry comes from the shared Riesenrad bulb builder in its lit or dark
			// form, placed at the Platz offset directly under the root.
			wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
					PartPose.offset(p.x(), p.y(), p.z()));
		}
		// Texture size is 256 × 32 pixels.
		return LayerDefinition.create(netz, 256, 32);
	}

	@Override
	public void setupAnim(LosbudenLichterRenderState zustand) {
		super.setupAnim(zustand);
		for (Lampe l : lampen) {
			// Because ageInTicks is passed in, the on/off pattern of each group changes over time.
			boolean leuchtet = BierwagenLampen.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(), zustand.ageInTicks);
			// Sichtbar, wenn der Leuchtzustand der Lampe zu dieser Schicht passt.
			l.teil().visible = leuchtet == an;
		}
	}
}
