// Stand-in for SimpleSoundInstance (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
