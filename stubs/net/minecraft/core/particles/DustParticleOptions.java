// Stand-in for DustParticleOptions (Minecraft), written from the mod's calls: coloured dust (rgb) of a size.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
