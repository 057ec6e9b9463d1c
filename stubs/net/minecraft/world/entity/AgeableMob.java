// Stand-in for AgeableMob (Minecraft): a mob with an age; below 0 it is a baby.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
	/** Age a new baby starts at (ticks until grown, negative). */
	private static final int BABY_START_AGE = -24000;

	private int age;

	protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
		super(type, level);
	}

	@Override
	public void tick() {
		super.tick();
		if (age < 0) age++;
		else if (age > 0) age--;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public boolean isBaby() {
		return age < 0;
	}

	public void setBaby(boolean baby) {
		setAge(baby ? BABY_START_AGE : 0);
	}
}
