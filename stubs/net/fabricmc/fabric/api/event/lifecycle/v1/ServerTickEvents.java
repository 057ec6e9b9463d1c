// Stand-in for ServerTickEvents (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public class ServerTickEvents {
	public static class EndTick {
	}
}
