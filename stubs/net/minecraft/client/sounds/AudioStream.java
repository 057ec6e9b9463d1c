// Stand-in for AudioStream (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

public interface AudioStream {
}
