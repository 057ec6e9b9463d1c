// Stand-in for ServerPlayer (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

public class ServerPlayer {
	public static class RespawnConfig {
	}
}
