// Stand-in for ClientboundSetEntityMotionPacket (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Tells a client an entity's current motion. */
public record ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
	public ClientboundSetEntityMotionPacket(Entity entity) {
		this(entity.getId(), entity.getDeltaMovement());
	}
}
