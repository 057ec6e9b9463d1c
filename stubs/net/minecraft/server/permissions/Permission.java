// Stand-in for Permission (Minecraft), written from the mod's calls: a right that needs an operator level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
