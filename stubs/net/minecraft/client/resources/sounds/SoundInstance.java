// Stand-in for SoundInstance (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

public class SoundInstance {
	public static class Attenuation {
	}
}
