// Stand-in for ClientTickEvents (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientTickEvents {
}
