// Stand-in for MemoryModuleType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;

/** Names one kind of memory a Brain can hold; compared by identity. */
public final class MemoryModuleType<U> {
	public static final MemoryModuleType<GlobalPos> HOME = new MemoryModuleType<>("home");
	public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>("job_site");
	public static final MemoryModuleType<GlobalPos> POTENTIAL_JOB_SITE = new MemoryModuleType<>("potential_job_site");
	public static final MemoryModuleType<GlobalPos> MEETING_POINT = new MemoryModuleType<>("meeting_point");
	public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");
	/** The route to the walk target; navigation here walks straight, so nothing is kept in it. */
	public static final MemoryModuleType<Object> PATH = new MemoryModuleType<>("path");

	private final String name;

	private MemoryModuleType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
