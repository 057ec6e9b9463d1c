// Stand-in for Sound (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

public class Sound {
	public static class Type {
	}
}
