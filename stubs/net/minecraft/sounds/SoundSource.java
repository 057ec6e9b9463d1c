// Stand-in for SoundSource (Minecraft), written from the mod's calls: the volume channel of a sound.
package net.minecraft.sounds;

public enum SoundSource {
	BLOCKS, NEUTRAL, PLAYERS, RECORDS
}
