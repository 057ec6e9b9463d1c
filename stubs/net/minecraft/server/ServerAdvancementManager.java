// Stand-in for ServerAdvancementManager (Minecraft), written from the mod's calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** The advancements loaded from the data packs (the host fills them); null for an id not loaded. */
public class ServerAdvancementManager {
	private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

	public AdvancementHolder get(Identifier id) {
		return advancements.get(id);
	}

	public Map<Identifier, AdvancementHolder> advancements() {
		return advancements;
	}
}
