// Stand-in for MinecraftServer (Minecraft), written from the mod's calls.
package net.minecraft.server;

public class MinecraftServer {
}
