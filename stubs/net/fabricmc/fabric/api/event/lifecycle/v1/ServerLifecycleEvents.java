// Stand-in for ServerLifecycleEvents (the Fabric API): server start/stop and data pack reload listener lists.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Holds five of Fabric's server lifecycle events; START_DATA_PACK_RELOAD and
 * SYNC_DATA_PACK_CONTENTS, among others, are not here.
 */
public final class ServerLifecycleEvents {
	private ServerLifecycleEvents() {}

	public static final Event<ServerStarting> SERVER_STARTING = EventFactory.createArrayBacked(ServerStarting.class, l -> s -> {
		for (ServerStarting h : l) h.onServerStarting(s);
	});
	public static final Event<ServerStarted> SERVER_STARTED = EventFactory.createArrayBacked(ServerStarted.class, l -> s -> {
		for (ServerStarted h : l) h.onServerStarted(s);
	});
	public static final Event<ServerStopping> SERVER_STOPPING = EventFactory.createArrayBacked(ServerStopping.class, l -> s -> {
		for (ServerStopping h : l) h.onServerStopping(s);
	});
	public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.createArrayBacked(ServerStopped.class, l -> s -> {
		for (ServerStopped h : l) h.onServerStopped(s);
	});
	public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = EventFactory.createArrayBacked(EndDataPackReload.class, l -> (s, r, ok) -> {
		for (EndDataPackReload h : l) h.endDataPackReload(s, r, ok);
	});

	@FunctionalInterface
	public interface ServerStarting {
		void onServerStarting(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStopping {
		void onServerStopping(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}

	@FunctionalInterface
	public interface EndDataPackReload {
		// The stand-in game has no resource manager; the host passes what it reloaded from (or null).
		void endDataPackReload(MinecraftServer server, Object resourceManager, boolean success);
	}
}
