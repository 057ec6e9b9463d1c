// Stand-in for CommandSourceStack (Minecraft), written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command (an entity, or the console when entity is null), where, and with which rights. */
public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerLevel level;
	private final Vec3 position;
	private final Entity entity;
	private final PermissionSet permissions;

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, PermissionSet permissions) {
		this.server = server;
		this.level = level;
		this.position = position;
		this.entity = entity;
		this.permissions = permissions;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public Vec3 getPosition() {
		return position;
	}

	public Entity getEntity() {
		return entity;
	}

	public ServerPlayer getPlayer() {
		return entity instanceof ServerPlayer p ? p : null;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (entity instanceof ServerPlayer p) return p;
		throw new CommandSyntaxException("A player is required to run this command here");
	}

	public PermissionSet permissions() {
		return permissions;
	}

	/** To the player who ran the command, or to standard output for the console. */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		send(message.get());
	}

	public void sendFailure(Component message) {
		send(message);
	}

	private void send(Component message) {
		if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
		else System.out.println(message.getString());
	}
}
