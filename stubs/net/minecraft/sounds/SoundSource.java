// Stand-in for SoundSource (Minecraft), written from the mod's calls.
package net.minecraft.sounds;

public class SoundSource {
}
