// Stand-in for FloatSampleSource (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

public interface FloatSampleSource {
}
