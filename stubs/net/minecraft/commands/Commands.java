// Stand-in for Commands (Minecraft), written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import java.util.function.Predicate;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;

public class Commands {
	public static final Permission LEVEL_GAMEMASTERS = Permissions.COMMANDS_GAMEMASTER;
	public static final Permission LEVEL_ADMINS = new Permission(3);
	public static final Permission LEVEL_OWNERS = new Permission(4);

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	public static Predicate<CommandSourceStack> hasPermission(Permission permission) {
		return s -> s.permissions().hasPermission(permission);
	}
}
