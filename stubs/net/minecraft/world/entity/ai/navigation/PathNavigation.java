// Stand-in for PathNavigation (Minecraft): steps straight towards its target, through anything.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
	/** Blocks moved per tick at speed modifier 1. */
	public static final double BLOCKS_PER_TICK = 0.2;

	private final Mob mob;
	private double tx, ty, tz, speed;
	private boolean moving;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	public boolean moveTo(double x, double y, double z, double speed) {
		tx = x;
		ty = y;
		tz = z;
		this.speed = speed;
		moving = true;
		// Always true here; the game's returns false when no path is found.
		return true;
	}

	public void stop() {
		moving = false;
	}

	public void tick() {
		if (!moving) return;
		double dx = tx - mob.getX(), dy = ty - mob.getY(), dz = tz - mob.getZ();
		double d = Math.sqrt(dx * dx + dy * dy + dz * dz), step = speed * BLOCKS_PER_TICK;
		if (d <= step) {
			mob.setPos(tx, ty, tz);
			moving = false;
			return;
		}
		mob.setPos(mob.getX() + dx / d * step, mob.getY() + dy / d * step, mob.getZ() + dz / d * step);
		if (dx != 0 || dz != 0) {
			float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
			mob.setYRot(yaw);
			mob.setYBodyRot(yaw);
		}
	}
}
