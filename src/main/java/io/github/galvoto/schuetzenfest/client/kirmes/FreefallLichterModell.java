/*
 * Builds the freefall tower lamps in lit and dark variants; lamps flagged amRing hang on a "ring"
 * part and the rest hang on the root. createBodyLayer adds that ring at its starting height. In
 * setupAnim, the ring is moved to the current ride height so that its lamps travel with it, and
 * each lamp's visibility is set from FreefallLichter.leuchtet. A lamp shows in the lit model while
 * leuchtet is true and in the dark model otherwise.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.FreefallFahrt;
import io.github.galvoto.schuetzenfest.kirmes.FreefallLampen;
import io.github.galvoto.schuetzenfest.kirmes.FreefallLichter;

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
 * Die Lampen des Freefall-Turms, teils am Turm, teils am fahrenden Ring. Dieselbe
 * Zwei-Schichten-Technik wie das {@link RiesenradLichterModell}.
 */
public class FreefallLichterModell extends EntityModel<FahrgeschaeftRenderState> {

	/**
	 * The two layers share the tower id and differ only in the layer name.
	 */
	public static final ModelLayerLocation SCHICHT_AN =
			new ModelLayerLocation(Schuetzenfest.id("freefall_tower"), "lichter_an");
	public static final ModelLayerLocation SCHICHT_AUS =
			new ModelLayerLocation(Schuetzenfest.id("freefall_tower"), "lichter_aus");

	/** Ob dieses Modell die brennenden oder die dunklen Lampen zeigt. */
	private final boolean an;

	/**
	 * Keeps the part together with its place data, which supplies the arguments for leuchtet.
	 */
	private record Lampe(ModelPart teil, FreefallLampen.Platz platz) {
	}

	/**
	 * The moving ring; setupAnim repositions it each frame.
	 */
	private final ModelPart ring;
	private final List<Lampe> lampen;

	public FreefallLichterModell(ModelPart root, boolean an) {
		super(root);
		this.an = an;
		this.ring = root.getChild("ring");
		List<Lampe> liste = new ArrayList<>();
		for (FreefallLampen.Platz p : FreefallLampen.plaetze()) {
			// Each lamp is fetched from the same parent, ring or root, that createBodyLayer
			// attached it to.
			liste.add(new Lampe((p.amRing() ? this.ring : root).getChild(p.name()), p));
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
		PartDefinition ring = wurzel.addOrReplaceChild("ring", CubeListBuilder.create(),
				PartPose.offset(0, FreefallModell.ringY(0), 0));
		for (FreefallLampen.Platz p : FreefallLampen.plaetze()) {
			(p.amRing() ? ring : wurzel).addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an),
					PartPose.offset(p.x(), p.y(), p.z()));
		}
		// Layer texture size is 256 × 32, the same as the other lamp layers.
		return LayerDefinition.create(netz, 256, 32);
	}

	@Override
	public void setupAnim(FahrgeschaeftRenderState state) {
		super.setupAnim(state);
		// Der Ring folgt der aktuellen Fahrhöhe.
		this.ring.y = FreefallModell.ringY(FreefallFahrt.hoehe(state.winkel));
		for (Lampe l : this.lampen) {
			FreefallLampen.Platz p = l.platz();
			// Unlike the fish stall lamps, this also depends on whether the ride is running.
			boolean leuchtet = FreefallLichter.leuchtet(p.gruppe(), p.index(), p.anzahl(), p.platz(),
					state.ageInTicks, state.faehrt);
			l.teil().visible = leuchtet == this.an;
		}
	}
}
