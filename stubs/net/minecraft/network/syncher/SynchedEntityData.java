// Stand-in for SynchedEntityData (Minecraft), written from the mod's calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
	public static class Builder {
	}
}
