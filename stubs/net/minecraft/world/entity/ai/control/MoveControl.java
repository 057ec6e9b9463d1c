// Stand-in for MoveControl (Minecraft): one straight step per tick towards the wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public class MoveControl {
	private final Mob mob;
	private double wx, wy, wz, speed;
	private boolean wanted;

	public MoveControl(Mob mob) {
		this.mob = mob;
	}

	public void setWantedPosition(double x, double y, double z, double speed) {
		wx = x;
		wy = y;
		wz = z;
		this.speed = speed;
		wanted = true;
	}

	public void tick() {
		if (!wanted) return;
		wanted = false;
		double dx = wx - mob.getX(), dy = wy - mob.getY(), dz = wz - mob.getZ();
		double d = Math.sqrt(dx * dx + dy * dy + dz * dz), step = Math.min(d, speed * PathNavigation.BLOCKS_PER_TICK);
		// Moves by setPos, ignoring collision and facing; the game steers speed and yaw instead.
		if (d > 0) mob.setPos(mob.getX() + dx / d * step, mob.getY() + dy / d * step, mob.getZ() + dz / d * step);
	}
}
