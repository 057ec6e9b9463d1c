// Stand-in for DeltaTracker (Minecraft's client), written from the mod's calls.
package net.minecraft.client;

public class DeltaTracker {
}
