// Stand-in for ModInitializer (the Fabric API), written from the mod's calls.
package net.fabricmc.api;

public interface ModInitializer {
}
