// Stand-in for ServerClockManager (Minecraft), written from the mod's calls: sets how fast a world clock runs.
package net.minecraft.world.clock;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class ServerClockManager {
	private final MinecraftServer server;

	public ServerClockManager(MinecraftServer server) {
		this.server = server;
	}

	/** The stand-in's levels all run on the overworld clock. */
	public void setRate(Holder<WorldClock> clock, float rate) {
		for (ServerLevel level : server.getAllLevels()) level.tagesRate = rate;
	}
}
