// Stand-in for ClipContext (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, and which block shapes stop it. */
public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final Block block;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
		this.block = block;
	}

	public Vec3 getFrom() {
		return from;
	}

	public Vec3 getTo() {
		return to;
	}

	Block block() {
		return block;
	}

	/** Which shape of a block the ray meets: its collision shape or its outline. */
	public enum Block {
		COLLIDER, OUTLINE
	}

	/** Which fluids stop the ray. */
	public enum Fluid {
		NONE
	}
}
