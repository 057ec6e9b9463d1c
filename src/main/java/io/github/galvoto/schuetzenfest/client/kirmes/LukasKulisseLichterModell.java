/*
 * Builds and animates the backdrop's bulbs in the same way as the booth chain. Each
 * LukasLampen.plaetze() entry becomes one named bulb, baked once lit and once dark, and the
 * constructor looks each bulb up again by name. setupAnim shows each bulb only in the instance
 * whose an flag equals what LukasLampen.leuchtet returns for the tick and the state's anzeige
 * value.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.LukasLampen;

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
 * Die Gluehbirnen der Kulisse, eine Schicht je Zustand (an/aus).
 */
public class LukasKulisseLichterModell extends EntityModel<LukasKulisseRenderState> {

	public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("lukas_kulisse"), "lichter_an");
	public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("lukas_kulisse"), "lichter_aus");

	private record Lampe(ModelPart teil, LukasLampen.Platz platz) {
	}

	private final boolean an;
	private final List<Lampe> lampen;

	public LukasKulisseLichterModell(ModelPart root, boolean an) {
		super(root);
		this.an = an;
		List<Lampe> liste = new ArrayList<>();
		for (LukasLampen.Platz platz : LukasLampen.plaetze()) {
			// The whole Platz is kept because leuchtet takes it as is; the baked root must contain
			// every name in plaetze().
			liste.add(new Lampe(root.getChild(platz.name()), platz));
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
		for (LukasLampen.Platz p : LukasLampen.plaetze()) {
			// Uses the birne overload without a size argument, unlike the booth chain.
			wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
					PartPose.offset(p.x(), p.y(), p.z()));
		}
		return LayerDefinition.create(netz, 256, 32);
	}

	@Override
	public void setupAnim(LukasKulisseRenderState state) {
		super.setupAnim(state);
		for (Lampe l : lampen) {
			// Besides the tick, anzeige from the render state feeds the decision. Each bulb ends
			// up visible in exactly one of the two instances.
			l.teil().visible = LukasLampen.leuchtet(l.platz(), state.ageInTicks, state.anzeige) == an;
		}
	}
}
