// Stand-in for Activity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.schedule;

public final class Activity {
	/**
	 * Not put into a registry, unlike the game's activities.
	 */
	public static final Activity IDLE = new Activity("idle");
	public static final Activity REST = new Activity("rest");
	public static final Activity PANIC = new Activity("panic");
	public static final Activity RAID = new Activity("raid");
	public static final Activity PRE_RAID = new Activity("pre_raid");
	public static final Activity HIDE = new Activity("hide");

	private final String name;

	private Activity(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
