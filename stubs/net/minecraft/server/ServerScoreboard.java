// Stand-in for ServerScoreboard (Minecraft), written from the mod's calls.
package net.minecraft.server;

public class ServerScoreboard {
}
