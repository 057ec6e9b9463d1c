// Stand-in for LookControl (Minecraft): turns the head to the point it was told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
	private final Mob mob;
	private double wx, wy, wz;
	private boolean looking;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(Vec3 v) {
		setLookAt(v.x, v.y, v.z);
	}

	public void setLookAt(Entity e) {
		setLookAt(e.getX(), e.getEyeY(), e.getZ());
	}

	/** The turn speeds are not modelled: the head turns fully in one tick. */
	public void setLookAt(Entity e, float yMax, float xMax) {
		setLookAt(e);
	}

	public void setLookAt(double x, double y, double z) {
		wx = x;
		wy = y;
		wz = z;
		looking = true;
	}

	public void tick() {
		if (!looking) return;
		looking = false;
		double dx = wx - mob.getX(), dy = wy - mob.getEyeY(), dz = wz - mob.getZ();
		mob.setYHeadRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
		mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
	}
}
