// Stand-in for AttachmentTarget (the Fabric API): attachments held per holder (entities, levels), kept in a store keyed by the holder.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public interface AttachmentTarget {
	/** Per holder: type to value. Read by the host to save, load, copy and sync attachments. */
	Map<AttachmentTarget, Map<AttachmentType<?>, Object>> STORE = new WeakHashMap<>();

	private Map<AttachmentType<?>, Object> attachments() {
		return STORE.computeIfAbsent(this, t -> new HashMap<>());
	}

	@SuppressWarnings("unchecked")
	default <A> A getAttached(AttachmentType<A> type) {
		synchronized (STORE) {
			return (A) attachments().get(type);
		}
	}

	@SuppressWarnings("unchecked")
	default <A> A getAttachedOrCreate(AttachmentType<A> type) {
		if (type.initializer == null) throw new IllegalArgumentException(type + " has no initializer");
		synchronized (STORE) {
			return (A) attachments().computeIfAbsent(type, t -> type.initializer.get());
		}
	}

	default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
		A wert = getAttached(type);
		return wert != null ? wert : defaultValue;
	}

	default boolean hasAttached(AttachmentType<?> type) {
		return getAttached(type) != null;
	}

	@SuppressWarnings("unchecked")
	default <A> A setAttached(AttachmentType<A> type, A value) {
		synchronized (STORE) {
			return (A) (value == null ? attachments().remove(type) : attachments().put(type, value));
		}
	}

	default <A> A removeAttached(AttachmentType<A> type) {
		return setAttached(type, null);
	}
}
