/*
 * Holds the backdrop's luminous script as a separate model. createBodyLayer attaches every
 * LukasKulisse.leuchtschrift() box, and the constructor fetches those parts by name in the same
 * order. setupAnim switches each part on or off by its index through LukasLampen.schriftLeuchtet,
 * using the tick and the state's anzeige.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;
import io.github.galvoto.schuetzenfest.kirmes.LukasKulisse;
import io.github.galvoto.schuetzenfest.kirmes.LukasLampen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Die Leuchtschrift der Kulisse als eigenes Modell, damit der Renderer sie
 * leuchtend zeichnen kann.
 */
public class LukasKulisseSchriftModell extends EntityModel<LukasKulisseRenderState> {

	public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("lukas_kulisse"), "schrift");

	/** Je Leuchtschrift-Quader ein Teil. */
	private final List<ModelPart> buchstaben;

	public LukasKulisseSchriftModell(ModelPart root) {
		super(root);
		List<ModelPart> liste = new ArrayList<>();
		for (AutoscooterKulisse.Quader q : LukasKulisse.leuchtschrift()) {
			// A part's index in this list is the index that schriftLeuchtet receives, so
			// leuchtschrift() must yield the same boxes in the same order on both calls.
			liste.add(root.getChild(q.name()));
		}
		this.buchstaben = List.copyOf(liste);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition netz = new MeshDefinition();
		PartDefinition wurzel = netz.getRoot();
		for (AutoscooterKulisse.Quader q : LukasKulisse.leuchtschrift()) {
			AutoscooterKulisseModell.anhaengen(wurzel, q);
		}
		return LayerDefinition.create(netz, 512, 512);
	}

	/** Welche Buchstaben leuchten, entscheidet {@link LukasLampen}. */
	@Override
	public void setupAnim(LukasKulisseRenderState state) {
		super.setupAnim(state);
		for (int b = 0; b < buchstaben.size(); b++) {
			// Hidden letters are not drawn at all, because the script has no dark version.
			// Example: the third box, index 2, is shown only while schriftLeuchtet(2, ...) returns
			// true.
			buchstaben.get(b).visible = LukasLampen.schriftLeuchtet(b, state.ageInTicks, state.anzeige);
		}
	}
}
