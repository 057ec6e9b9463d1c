/*
 * Builds and animates the bulbs of the booth's lamp chain. createBodyLayer turns every
 * LosbudenLampen.plaetze() entry into one named bulb part, baked once lit and once dark, and the
 * constructor looks those parts up again by the same names. Each frame setupAnim asks
 * LosbudenLampen.leuchtet about every lamp and shows it only in the model whose an flag matches,
 * so the lit instance and the dark instance split the chain between them.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.LosbudenLampen;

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
 * Das Birnen-Modell der Lampenkette.
 * <p>
 * Eine Schicht je Zustand (an/aus); welche Lampen sichtbar sind, bestimmt
 * {@link #setupAnim} aus den Plaetzen in {@link LosbudenLampen}.
 */
public class LosbudenLichterModell extends EntityModel<LosbudenLichterRenderState> {

	public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("losbude_lichter"), "an");
	public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("losbude_lichter"), "aus");

	/**
	 * Eine Lampe mit den Angaben ihres {@link LosbudenLampen.Platz}, die die
	 * Laufphasen-Auswahl braucht.
	 */
	private record Lampe(ModelPart teil, LosbudenLampen.Gruppe gruppe, int index, int anzahl, int platz) {
	}

	private final boolean an;
	/**
	 * Immutable and in plaetze() order; each entry keeps the Platz values that setupAnim passes to
	 * leuchtet, stored next to its part.
	 */
	private final List<Lampe> lampen;

	public LosbudenLichterModell(ModelPart root, boolean an) {
		super(root);
		this.an = an;
		List<Lampe> liste = new ArrayList<>();
		for (LosbudenLampen.Platz p : LosbudenLampen.plaetze()) {
			// getChild expects every name to be present, so the root must be baked from
			// createBodyLayer over the same plaetze() list.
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
		for (LosbudenLampen.Platz p : LosbudenLampen.plaetze()) {
			// Names must be unique, because addOrReplaceChild replaces an earlier part of the same
			// name.
			wurzel.addOrReplaceChild(p.name(), RiesenradLichterModell.birne(p.farbe(), an, p.groesse()),
					PartPose.offset(p.x(), p.y(), p.z()));
		}
		return LayerDefinition.create(netz, 256, 32);
	}

	/**
	 * Die Laufphasen schalten: {@code an}-Schicht zeichnet genau die leuchtenden
	 * Lampen, {@code aus}-Schicht die ruhenden.
	 */
	@Override
	public void setupAnim(LosbudenLichterRenderState state) {
		super.setupAnim(state);
		for (Lampe l : lampen) {
			boolean leuchtet = LosbudenLampen.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.platz(), state.ageInTicks);
			// Example: a lamp that is lit at this tick gets visible true in the an model and false
			// in the aus model, and an unlit lamp gets the reverse, so each lamp appears in
			// exactly one of the two.
			l.teil().visible = leuchtet == an;
		}
	}
}
