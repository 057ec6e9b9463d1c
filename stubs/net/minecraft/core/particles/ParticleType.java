// Stand-in for ParticleType (Minecraft): a kind of particle, named by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class ParticleType<T extends ParticleOptions> {
	public final Identifier id;

	public ParticleType(Identifier id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
