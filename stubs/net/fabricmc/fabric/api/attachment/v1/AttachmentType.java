// Stand-in for AttachmentType (the Fabric API): what a registered attachment is (id, codec, initializer, copy and sync rules).
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** The accessors serve the host (save/load through the codec, sync to the client). */
public final class AttachmentType<A> {
	private final Identifier identifier;
	private final Codec<A> persistenceCodec;
	final Supplier<A> initializer;
	private final boolean copyOnDeath;
	private final StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
	private final AttachmentSyncPredicate syncPredicate;

	AttachmentType(Identifier identifier, Codec<A> persistenceCodec, Supplier<A> initializer, boolean copyOnDeath,
			StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, AttachmentSyncPredicate syncPredicate) {
		this.identifier = identifier;
		this.persistenceCodec = persistenceCodec;
		this.initializer = initializer;
		this.copyOnDeath = copyOnDeath;
		this.syncCodec = syncCodec;
		this.syncPredicate = syncPredicate;
	}

	public Identifier identifier() {
		return identifier;
	}

	/** Null for a type that is not saved. */
	public Codec<A> persistenceCodec() {
		return persistenceCodec;
	}

	/** Null for a type that is not synced to clients. */
	public StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec() {
		return syncCodec;
	}

	public AttachmentSyncPredicate syncPredicate() {
		return syncPredicate;
	}

	@Override
	public String toString() {
		return "AttachmentType[" + identifier + "]";
	}
}
