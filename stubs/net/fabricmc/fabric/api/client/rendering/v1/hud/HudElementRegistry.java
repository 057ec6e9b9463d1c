// Stand-in for HudElementRegistry (the Fabric API): the mod's HUD elements in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	private HudElementRegistry() {}

	/** In drawing order; the host's "hud" view draws them. Vanilla elements are not in it, so an anchor may be missing. */
	public static final List<Map.Entry<Identifier, HudElement>> ELEMENTS = new CopyOnWriteArrayList<>();

	public static synchronized void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
		for (Map.Entry<Identifier, HudElement> e : ELEMENTS) {
			if (e.getKey().equals(id)) throw new IllegalArgumentException("HUD element " + id + " is already registered");
		}
		int i = 0;
		while (i < ELEMENTS.size() && !ELEMENTS.get(i).getKey().equals(beforeThis)) i++;
		ELEMENTS.add(i, new SimpleImmutableEntry<>(id, element));
	}
}
