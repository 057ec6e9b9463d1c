// Stand-in for ServerChunkEvents (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public class ServerChunkEvents {
}
