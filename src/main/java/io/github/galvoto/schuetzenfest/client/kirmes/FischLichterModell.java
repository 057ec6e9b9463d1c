/*
 * Builds the fish stall lamps as a model in which each lamp from FischLampen.plaetze() is a bulb
 * child of the root. One instance is built for the lit layer and one for the dark layer. In
 * setupAnim, each lamp's visibility is set from FischLampen.leuchtet at state.ageInTicks, so with
 * the same state a lamp shows in just one of the two models.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FischLampen;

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
 * Die Lampen der Fischbude. Es gibt zwei Schichten, eine für die brennenden und eine für die
 * dunklen Lampen; welche Lampe brennt, entscheidet der {@link FischLampen}-Takt.
 */
public class FischLichterModell extends EntityModel<LosbudenLichterRenderState> {

	/**
	 * The two layers share one id and differ only in the layer name.
	 */
	public static final ModelLayerLocation SCHICHT_AN =
			new ModelLayerLocation(Schuetzenfest.id("fisch_lichter"), "an");
	public static final ModelLayerLocation SCHICHT_AUS =
			new ModelLayerLocation(Schuetzenfest.id("fisch_lichter"), "aus");

	/** Ob dieses Modell die brennenden oder die dunklen Lampen zeigt. */
	private final boolean an;

	/**
	 * Caches each lamp's part together with the values that leuchtet needs.
	 */
	private record Lampe(ModelPart teil, FischLampen.Gruppe gruppe, int index, int anzahl,
	                     int platz) {
	}

	private final List<Lampe> lampen;

	public FischLichterModell(ModelPart root, boolean an) {
		super(root);
		this.an = an;
		List<Lampe> liste = new ArrayList<>();
		for (FischLampen.Platz p : FischLampen.plaetze()) {
			// getChild uses the same names under which createBodyLayer added the lamps.
			liste.add(new Lampe(root.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.platz()));
		}
		this.lampen = List.copyOf(liste);
	}

	public static LayerDefinition createBodyLayerAn() {
		return createBodyLayer(true);
	}

	public static LayerDefinition createBodyLayerAus() {
		return createBodyLayer(false);
	}

	private static LayerDefinition createBodyLayer(boolean an) {
		MeshDefinition netz = new MeshDefinition();
		PartDefinition wurzel = netz.getRoot();
		for (FischLampen.Platz p : FischLampen.plaetze()) {
			// Uses the shared bulb shape from RiesenradLichterModell in its lit or dark form,
			// placed at the lamp's position.
			wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
					PartPose.offset(p.x(), p.y(), p.z()));
		}
		// Layer texture size is 256 × 32.
		return LayerDefinition.create(netz, 256, 32);
	}

	@Override
	public void setupAnim(LosbudenLichterRenderState state) {
		super.setupAnim(state);
		for (Lampe l : this.lampen) {
			boolean leuchtet = FischLampen.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(), state.ageInTicks);
			// A part shows in the lit model while the lamp is lit, and in the dark model while it
			// is not.
			l.teil().visible = leuchtet == this.an;
		}
	}
}
