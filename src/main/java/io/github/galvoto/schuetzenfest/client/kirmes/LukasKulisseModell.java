/*
 * Builds the static body of the backdrop: each box from LukasKulisse.koerper() is attached to the
 * root through AutoscooterKulisseModell.anhaengen. The model does not override setupAnim, so it
 * has no animation of its own.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;
import io.github.galvoto.schuetzenfest.kirmes.LukasKulisse;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Der Koerper der Kulisse, aus den Quadern von {@link LukasKulisse#koerper()}.
 */
public class LukasKulisseModell extends EntityModel<LukasKulisseRenderState> {

	public static final ModelLayerLocation SCHICHT = new ModelLayerLocation(Schuetzenfest.id("lukas_kulisse"), "main");

	public LukasKulisseModell(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition netz = new MeshDefinition();
		PartDefinition wurzel = netz.getRoot();
		// Die Leuchtschrift kommt in einer eigenen Schicht (LukasKulisseSchriftModell).
		for (AutoscooterKulisse.Quader q : LukasKulisse.koerper()) {
			// The shared helper turns one Quader into a part of the root; the order of koerper()
			// is the order in which the parts are attached.
			AutoscooterKulisseModell.anhaengen(wurzel, q);
		}
		// The declared texture size is 512 by 512, matching the script layer, since both are drawn
		// over LukasKulisseRenderer.TEXTUR.
		return LayerDefinition.create(netz, 512, 512);
	}
}
