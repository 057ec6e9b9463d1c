// Stand-in for LocalPlayer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
