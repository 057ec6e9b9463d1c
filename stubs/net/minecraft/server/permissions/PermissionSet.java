// Stand-in for PermissionSet (Minecraft), written from the mod's calls.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
	boolean hasPermission(Permission permission);

	/** The rights of an operator of the given level (0 = none). */
	static PermissionSet ofLevel(int level) {
		return p -> p.level() <= level;
	}
}
