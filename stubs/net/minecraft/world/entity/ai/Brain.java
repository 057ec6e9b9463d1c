// Stand-in for Brain (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;

/**
 * Memories stored and returned, one active activity (IDLE at first). Its only behaviour:
 * a mob with a walk target walks straight to it and forgets the target on arrival.
 */
public class Brain<E extends LivingEntity> {
	private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
	private Activity activity = Activity.IDLE;

	@SuppressWarnings("unchecked")
	public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
		return Optional.ofNullable((U) memories.get(type));
	}

	public <U> void setMemory(MemoryModuleType<U> type, U value) {
		if (value == null) memories.remove(type);
		else memories.put(type, value);
	}

	public <U> void eraseMemory(MemoryModuleType<U> type) {
		memories.remove(type);
	}

	public boolean isActive(Activity a) {
		return activity == a;
	}

	public void setActiveActivityIfPossible(Activity a) {
		activity = a;
	}

	public void tick(ServerLevel level, E entity) {
		if (!(entity instanceof Mob mob)) return;
		WalkTarget w = getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
		if (w == null) return;
		Vec3 to = w.getTarget().currentPosition();
		BlockPos a = mob.blockPosition(), b = w.getTarget().currentBlockPosition();
		if (Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ()) <= w.getCloseEnoughDist()) {
			eraseMemory(MemoryModuleType.WALK_TARGET);
			mob.getNavigation().stop();
		} else {
			mob.getNavigation().moveTo(to.x, to.y, to.z, w.getSpeedModifier());
		}
	}
}
