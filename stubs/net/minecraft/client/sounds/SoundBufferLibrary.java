// Stand-in for SoundBufferLibrary (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
