// Stand-in for ParticleOptions (Minecraft), written from the mod's calls.
package net.minecraft.core.particles;

public class ParticleOptions {
}
