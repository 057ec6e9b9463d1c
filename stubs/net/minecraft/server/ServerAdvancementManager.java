// Stand-in for ServerAdvancementManager (Minecraft), written from the mod's calls.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** The loaded advancements: the stand-in loads no data packs, so there are none. */
public class ServerAdvancementManager {
	public AdvancementHolder get(Identifier id) {
		return null;
	}
}
