// Stand-in for DustParticleOptions (Minecraft), written from the mod's calls.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
