// Stand-in for ClientConfigurationNetworking (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientConfigurationNetworking {
}
