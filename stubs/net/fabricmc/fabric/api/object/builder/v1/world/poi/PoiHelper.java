// Stand-in for PoiHelper (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

public class PoiHelper {
}
