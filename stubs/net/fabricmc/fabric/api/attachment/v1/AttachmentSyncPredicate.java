// Stand-in for AttachmentSyncPredicate (the Fabric API): which players a synced attachment goes to.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface AttachmentSyncPredicate {
	boolean test(AttachmentTarget target, ServerPlayer player);

	static AttachmentSyncPredicate all() {
		return (t, p) -> true;
	}

	static AttachmentSyncPredicate targetOnly() {
		return (t, p) -> t == p;
	}
}
