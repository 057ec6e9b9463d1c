// Stand-in for Filterable (Minecraft), written from the mod's calls.
package net.minecraft.server.network;

public class Filterable<T> {
}
