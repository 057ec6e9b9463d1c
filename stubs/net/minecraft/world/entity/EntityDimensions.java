// Stand-in for EntityDimensions (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Width, height and eye height of an entity; the eye sits at 85 % of the height unless set. */
public record EntityDimensions(float width, float height, float eyeHeight) {
	public static EntityDimensions scalable(float width, float height) {
		return new EntityDimensions(width, height, height * 0.85f);
	}

	public EntityDimensions withEyeHeight(float eyeHeight) {
		return new EntityDimensions(width, height, eyeHeight);
	}

	public AABB makeBoundingBox(Vec3 pos) {
		float h = width / 2;
		return new AABB(pos.x - h, pos.y, pos.z - h, pos.x + h, pos.y + height, pos.z + h);
	}
}
