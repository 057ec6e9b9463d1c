// Stand-in for AbstractTickableSoundInstance (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
