// Stand-in for ParticleTypes (Minecraft), written from the mod's calls: the particle kinds it spawns.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class ParticleTypes {
	public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(Identifier.withDefaultNamespace("block"));
	public static final SimpleParticleType CLOUD = simple("cloud");
	public static final SimpleParticleType CRIT = simple("crit");
	public static final SimpleParticleType END_ROD = simple("end_rod");
	public static final SimpleParticleType FLAME = simple("flame");
	public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
	public static final SimpleParticleType ITEM_SLIME = simple("item_slime");
	public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
	public static final SimpleParticleType NOTE = simple("note");
	public static final SimpleParticleType SMOKE = simple("smoke");

	/**
	 * Kinds are only built, not entered in a registry, whereas the game registers each particle
	 * type.
	 */
	private static SimpleParticleType simple(String name) {
		return new SimpleParticleType(Identifier.withDefaultNamespace(name));
	}
}
