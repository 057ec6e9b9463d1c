// Stand-in for FabricDefaultAttributeRegistry (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.object.builder.v1.entity;

public class FabricDefaultAttributeRegistry {
}
