// Stand-in for LayerDefinitions (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.resources.Identifier;

/** The game's own model layers (here only the villager's), as the mod's mixin hooks into them. */
public class LayerDefinitions {
	public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
		Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();
		layers.put(new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", "villager"), "main"),
				LayerDefinition.create(VillagerModel.createBodyModel(), 64, 64));
		layers.put(new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", "villager_no_hat"), "main"),
				LayerDefinition.create(VillagerModel.createNoHatModel(), 64, 64));
		return layers;
	}
}
