// Stand-in for ServerLivingEntityEvents (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.entity.event.v1;

public class ServerLivingEntityEvents {
}
