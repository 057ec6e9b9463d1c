// Stand-in for ClientLevel (Minecraft's client), written from the mod's calls: the client's copy of the world.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	public ClientLevel(ResourceKey<Level> dimension) {
		super(dimension, true);
	}

	/** The players among this level's entities. */
	@Override
	public List<? extends Player> players() {
		return getAllEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
	}
}
