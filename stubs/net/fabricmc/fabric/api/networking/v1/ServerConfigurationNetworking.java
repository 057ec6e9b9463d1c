// Stand-in for ServerConfigurationNetworking (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

public class ServerConfigurationNetworking {
}
