// Stand-in for PlayerAdvancements (Minecraft), written from the mod's calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** One player's granted criteria by advancement id (saved with the player); an advancement that becomes done goes to the player's client. */
public class PlayerAdvancements {
	private final ServerPlayer player;
	public final Map<Identifier, Set<String>> done = new HashMap<>();

	public PlayerAdvancements(ServerPlayer player) {
		this.player = player;
	}

	/** True if the criterion (one of the advancement's) was newly granted. */
	public boolean award(AdvancementHolder advancement, String criterion) {
		if (!advancement.criteria().contains(criterion)) return false;
		Set<String> granted = done.computeIfAbsent(advancement.id(), a -> new HashSet<>());
		if (!granted.add(criterion)) return false;
		if (granted.containsAll(advancement.criteria()) && player.connection != null) player.connection.send(new ClientboundUpdateAdvancementsPacket(advancement));
		return true;
	}
}
