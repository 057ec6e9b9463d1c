// Stand-in for LocalPlayer (Minecraft's client), written from the mod's calls: the player on this client.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	/** The messages this client added to its own chat, in order (the host prints them). */
	public final List<Component> chat = new ArrayList<>();
	/** The lines this client showed above its hotbar, in order (the host prints them). */
	public final List<Component> leiste = new ArrayList<>();

	public LocalPlayer(ClientLevel level, NameAndId profile) {
		super(level, profile);
	}

	/** What this player rides on the server: the client sees the server's entities (see ClientLevel), so their vehicle is its own. */
	@Override
	public Entity getVehicle() {
		Entity aufServer = level() instanceof ClientLevel c && c.server != null ? c.server.getEntity(getUUID()) : null;
		return aufServer != null ? aufServer.getVehicle() : super.getVehicle();
	}

	@Override
	public void sendSystemMessage(Component message) {
		chat.add(message);
	}

	@Override
	public void sendOverlayMessage(Component message) {
		leiste.add(message);
	}
}
