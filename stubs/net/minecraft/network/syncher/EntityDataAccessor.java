// Stand-in for EntityDataAccessor (Minecraft), written from the mod's calls.
package net.minecraft.network.syncher;

/** Key of one synched value: an id and its serializer; compared by identity. */
public final class EntityDataAccessor<T> {
	private final int id;
	private final EntityDataSerializer<T> serializer;

	EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
		this.id = id;
		this.serializer = serializer;
	}

	public int id() {
		return id;
	}
}
