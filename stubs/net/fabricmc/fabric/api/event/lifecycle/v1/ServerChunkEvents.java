// Stand-in for ServerChunkEvents (the Fabric API): the chunk load listener list.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Holds only CHUNK_LOAD; Fabric's CHUNK_UNLOAD event is not here.
 */
public final class ServerChunkEvents {
	private ServerChunkEvents() {}

	public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class, l -> (w, c, neu) -> {
		for (Load h : l) h.onChunkLoad(w, c, neu);
	});

	@FunctionalInterface
	public interface Load {
		void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
	}
}
