// Stand-in for ServerTickRateManager (Minecraft), written from the mod's calls.
package net.minecraft.server;

public class ServerTickRateManager {
}
