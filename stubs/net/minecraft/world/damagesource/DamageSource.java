// Stand-in for DamageSource (Minecraft), written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What caused damage: its type and, if any, the entity behind it. */
public class DamageSource {
	private final DamageType type;
	private final Entity entity;

	public DamageSource(DamageType type, Entity entity) {
		this.type = type;
		this.entity = entity;
	}

	public boolean is(DamageType type) {
		return this.type == type;
	}

	public Entity getEntity() {
		return entity;
	}
}
