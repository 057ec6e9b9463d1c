// Stand-in for ServerConfigurationConnectionEvents (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

public class ServerConfigurationConnectionEvents {
}
