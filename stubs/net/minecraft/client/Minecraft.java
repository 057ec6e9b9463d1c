// Stand-in for Minecraft (Minecraft's client), written from the mod's calls.
package net.minecraft.client;

public class Minecraft {
}
