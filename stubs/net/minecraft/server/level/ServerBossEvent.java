// Stand-in for ServerBossEvent (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

public class ServerBossEvent {
}
