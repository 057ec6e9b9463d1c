// Stand-in for ServerEntityEvents (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public class ServerEntityEvents {
}
