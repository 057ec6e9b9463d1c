// Stand-in for BlockParticleOption (Minecraft), written from the mod's calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
