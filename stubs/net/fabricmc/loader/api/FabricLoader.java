// Stand-in for FabricLoader (Fabric Loader), written from the mod's calls.
package net.fabricmc.loader.api;

public class FabricLoader {
}
