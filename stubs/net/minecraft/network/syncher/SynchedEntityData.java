// Stand-in for SynchedEntityData (Minecraft), written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/** Holds an entity's synched values; a change is reported to the owner's onSyncedDataUpdated. */
public class SynchedEntityData {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final SyncedDataHolder owner;
	private final Map<EntityDataAccessor<?>, Object> values;

	private SynchedEntityData(SyncedDataHolder owner, Map<EntityDataAccessor<?>, Object> values) {
		this.owner = owner;
		this.values = values;
	}

	public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> cls, EntityDataSerializer<T> serializer) {
		// cls is ignored here: ids come from one global counter, while the game numbers ids per
		// entity class and its parents.
		return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(EntityDataAccessor<T> key) {
		if (!values.containsKey(key)) throw new IllegalArgumentException("Undefined data key " + key.id());
		return (T) values.get(key);
	}

	public <T> void set(EntityDataAccessor<T> key, T value) {
		Object old = get(key);
		values.put(key, value);
		// No dirty flag is set here, so nothing is queued to send.
		if (!Objects.equals(old, value)) owner.onSyncedDataUpdated(key);
	}

	public static class Builder {
		private final SyncedDataHolder owner;
		private final Map<EntityDataAccessor<?>, Object> values = new IdentityHashMap<>();

		public Builder(SyncedDataHolder owner) {
			this.owner = owner;
		}

		public <T> Builder define(EntityDataAccessor<T> key, T value) {
			values.put(key, value);
			return this;
		}

		public SynchedEntityData build() {
			return new SynchedEntityData(owner, values);
		}
	}
}
