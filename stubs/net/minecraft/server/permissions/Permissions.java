// Stand-in for Permissions (Minecraft), written from the mod's calls.
package net.minecraft.server.permissions;

public final class Permissions {
	public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

	private Permissions() {
	}
}
