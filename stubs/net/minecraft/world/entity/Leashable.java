// Stand-in for Leashable (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An entity that can be tied to a holder; the holder is kept in LeashData. */
public interface Leashable {
	LeashData getLeashData();

	void setLeashData(LeashData data);

	default boolean canBeLeashed() {
		return true;
	}

	default boolean isLeashed() {
		LeashData d = getLeashData();
		return d != null && (d.leashHolder != null || d.holderId != null);
	}

	default Entity getLeashHolder() {
		LeashData d = getLeashData();
		return d == null ? null : d.leashHolder;
	}

	default void setLeashedTo(Entity holder, boolean broadcast) {
		LeashData d = new LeashData();
		d.leashHolder = holder;
		d.holderId = holder.getUUID();
		setLeashData(d);
	}

	default void removeLeash() {
		setLeashData(null);
	}

	default void writeLeashData(ValueOutput output, LeashData data) {
		if (data != null && data.holderId != null) output.putString("leash", data.holderId.toString());
	}

	default void readLeashData(ValueInput input) {
		String id = input.getStringOr("leash", "");
		if (id.isEmpty()) return;
		LeashData d = new LeashData();
		d.holderId = UUID.fromString(id);
		setLeashData(d);
	}

	/** Finds a holder known only by its uuid (after loading) in the level. */
	static <E extends Entity & Leashable> void tickLeash(ServerLevel level, E entity) {
		LeashData d = entity.getLeashData();
		if (d != null && d.leashHolder == null && d.holderId != null) d.leashHolder = level.getEntity(d.holderId);
	}

	final class LeashData {
		Entity leashHolder;
		UUID holderId;
	}
}
