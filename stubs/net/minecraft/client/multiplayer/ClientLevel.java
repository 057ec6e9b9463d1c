// Stand-in for ClientLevel (Minecraft's client), written from the mod's calls: the client's copy of the world.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Holds the client's own entities (its player); the entities the server sends are shown from the server's world
 * (the host sets {@link #server}), as the game's client keeps a copy of each entity near the player.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
	/** The server's world whose entities this client sees; null while it sees none. */
	public Level server;

	public ClientLevel(ResourceKey<Level> dimension) {
		super(dimension, true);
	}

	/** The client's own entities, then the server's, leaving out the server's copy of an entity the client has itself (its player). */
	@Override
	public List<Entity> getAllEntities() {
		List<Entity> alle = new ArrayList<>(super.getAllEntities());
		if (server == null) return alle;
		List<Entity> eigene = List.copyOf(alle);
		for (Entity e : server.getAllEntities()) {
			if (eigene.stream().noneMatch(x -> x.getUUID().equals(e.getUUID()))) alle.add(e);
		}
		return alle;
	}

	/** The players among this level's entities. */
	@Override
	public List<? extends Player> players() {
		return getAllEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
	}
}
