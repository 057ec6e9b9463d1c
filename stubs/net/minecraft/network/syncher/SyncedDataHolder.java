// Stand-in for SyncedDataHolder (Minecraft): what owns a SynchedEntityData.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
	void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
