// Stand-in for ParticleTypes (Minecraft), written from the mod's calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
