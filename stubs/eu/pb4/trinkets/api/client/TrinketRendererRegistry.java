// Stand-in for TrinketRendererRegistry (the Trinkets API): renderers for worn trinket items.
package eu.pb4.trinkets.api.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;

public final class TrinketRendererRegistry {
	private TrinketRendererRegistry() {}

	/** Read by the host when it renders an entity's worn trinkets. */
	public static final Map<Item, TrinketRenderer> RENDERERS = new ConcurrentHashMap<>();

	public static void registerRenderer(Item item, TrinketRenderer renderer) {
		RENDERERS.put(item, renderer);
	}
}
