// Stand-in for ModelLayerRegistry (the Fabric API): keeps each model layer's definition factory for the stand-in client.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
	private ModelLayerRegistry() {}

	/** Read by the host when it bakes model layers. */
	public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new ConcurrentHashMap<>();

	public static void registerModelLayer(ModelLayerLocation location, Supplier<LayerDefinition> provider) {
		if (LAYERS.putIfAbsent(location, provider) != null) throw new IllegalArgumentException("Model layer " + location + " is already registered");
	}
}
