// Stand-in for Permissions (Minecraft), written from the mod's calls.
package net.minecraft.server.permissions;

public class Permissions {
}
