// Stand-in for ClientModInitializer (the Fabric API), written from the mod's calls.
package net.fabricmc.api;

public interface ClientModInitializer {
}
