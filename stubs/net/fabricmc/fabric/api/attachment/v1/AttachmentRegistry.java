// Stand-in for AttachmentRegistry (the Fabric API): creates attachment types from a builder and keeps them by id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Builds an attachment type from the builder's settings and records it by id in one shared map; a
 * second type with the same id throws IllegalArgumentException.
 */
public final class AttachmentRegistry {
	private AttachmentRegistry() {}

	/** Every created type by id (the host reads it to save and load attachments). */
	public static final Map<Identifier, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

	public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
		Builder<A> b = new Builder<>();
		setup.accept(b);
		AttachmentType<A> type = new AttachmentType<>(id, b.codec, b.initializer, b.copyOnDeath, b.syncCodec, b.syncPredicate);
		if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment " + id + " is already registered");
		return type;
	}

	public static final class Builder<A> {
		private Codec<A> codec;
		private Supplier<A> initializer;
		private boolean copyOnDeath;
		private StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
		private AttachmentSyncPredicate syncPredicate;

		private Builder() {}

		public Builder<A> persistent(Codec<A> codec) {
			this.codec = codec;
			return this;
		}

		public Builder<A> initializer(Supplier<A> initializer) {
			this.initializer = initializer;
			return this;
		}

		public Builder<A> copyOnDeath() {
			this.copyOnDeath = true;
			return this;
		}

		public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
			this.syncCodec = codec;
			this.syncPredicate = predicate;
			return this;
		}
	}
}
