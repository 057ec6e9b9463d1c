// Stand-in for DeltaTracker (Minecraft's client), written from the mod's calls.
package net.minecraft.client;

/** How far the current frame is into the game tick (0..1). */
@FunctionalInterface
public interface DeltaTracker {
	float getGameTimeDeltaPartialTick(boolean runsNormally);
}
