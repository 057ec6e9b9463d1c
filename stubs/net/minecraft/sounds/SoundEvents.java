// Stand-in for SoundEvents (Minecraft), written from the mod's calls.
package net.minecraft.sounds;

public class SoundEvents {
}
