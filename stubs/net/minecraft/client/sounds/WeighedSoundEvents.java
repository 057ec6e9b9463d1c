// Stand-in for WeighedSoundEvents (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

public class WeighedSoundEvents {
}
