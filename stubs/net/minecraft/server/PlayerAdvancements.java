// Stand-in for PlayerAdvancements (Minecraft), written from the mod's calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;

/** One player's granted criteria. */
public class PlayerAdvancements {
	private final Map<AdvancementHolder, Set<String>> done = new HashMap<>();

	/** True if the criterion was newly granted. */
	public boolean award(AdvancementHolder advancement, String criterion) {
		return done.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
	}
}
