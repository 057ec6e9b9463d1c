// Stand-in for ParticleOptions (Minecraft), written from the mod's calls: what a particle effect shows.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
