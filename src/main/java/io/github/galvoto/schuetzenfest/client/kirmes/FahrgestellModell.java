/*
 * Builds the transport chassis models from FahrzeugModelle data, in which each chassis type maps
 * to a list of named boxes. createBodyLayer turns every type into a child part of the root. The
 * constructor fetches those children by the same keys, and setupAnim shows only the part whose key
 * equals state.fahrgestellTyp. ladeLaenge gives the renderer the bed length that scale uses to
 * shrink the closed ride onto the chassis.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugModelle;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;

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
import net.minecraft.resources.Identifier;

/**
 * Die Fahrgestelle, auf denen ein Fahrgeschäft beim Auf- und Abbau steht. Je Gestelltyp ein Teil,
 * von denen nur der passende sichtbar ist.
 */
public class FahrgestellModell extends EntityModel<FahrgeschaeftRenderState> {

	/**
	 * Layer baked by FahrgeschaeftRenderer for its chassis.
	 */
	public static final ModelLayerLocation SCHICHT =
			new ModelLayerLocation(Schuetzenfest.id("fahrgestell"), "main");

	static final Identifier TEXTUR =
			Schuetzenfest.id("textures/entity/fuhrpark/fahrzeuge.png");

	/** Breite der Ladefläche in Blöcken. */
	static final float LADE_BREITE = 2.5F;

	/** Höhe des Decks, auf das die geschlossene Bahn gesenkt wird. */
	static final float DECK = 0.875F;

	/**
	 * Chassis type mapped to its part, as an immutable copy.
	 */
	private final Map<String, ModelPart> gestelle;

	public FahrgestellModell(ModelPart root) {
		super(root);
		Map<String, ModelPart> m = new HashMap<>();
		for (String typ : FahrzeugModelle.daten().fahrgestelle().keySet()) {
			// getChild relies on createBodyLayer having added a child under every one of these
			// keys.
			m.put(typ, root.getChild(typ));
		}
		this.gestelle = Map.copyOf(m);
	}

	/** Länge des Betts in Blöcken, ohne Bett 9. */
	static float ladeLaenge(String typ) {
		// Searches the type's boxes for one named "bett"; its depth is in pixels, so 144 becomes 9
		// blocks. An unknown type yields an empty list and the default of 9.
		for (AutoscooterKulisse.Quader q : FahrzeugModelle.daten().fahrgestelle().getOrDefault(typ, List.of())) {
			if (q.name().equals("bett")) return q.d() / 16F;
		}
		return 9F;
	}

	public static LayerDefinition createBodyLayer() {
		FahrzeugModelle.Daten daten = FahrzeugModelle.daten();
		MeshDefinition netz = new MeshDefinition();
		for (Map.Entry<String, List<AutoscooterKulisse.Quader>> eintrag : daten.fahrgestelle().entrySet()) {
			// Die Mitte des Gestells liegt im Ursprung.
			PartDefinition gestell = netz.getRoot().addOrReplaceChild(eintrag.getKey(),
					CubeListBuilder.create(),
					PartPose.offset(0, 0, -daten.fahrgestellMitte()));
			for (AutoscooterKulisse.Quader q : eintrag.getValue()) {
				// Each box becomes a child named after it; a repeated name replaces the earlier
				// box.
				gestell.addOrReplaceChild(q.name(),
						CubeListBuilder.create().texOffs(q.u(), q.v())
								.addBox(q.x(), q.y(), q.z(), q.w(), q.h(), q.d()),
						PartPose.ZERO);
			}
		}
		// Texture size is taken from the same data as the UV offsets.
		return LayerDefinition.create(netz, daten.texturBreite(), daten.texturHoehe());
	}

	@Override
	public void setupAnim(FahrgeschaeftRenderState state) {
		super.setupAnim(state);
		for (Map.Entry<String, ModelPart> eintrag : this.gestelle.entrySet()) {
			// A type that is null or not among the keys hides every chassis.
			eintrag.getValue().visible = eintrag.getKey().equals(state.fahrgestellTyp);
		}
	}
}
