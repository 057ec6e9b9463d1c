// Stand-in for FabricBlockEntityTypeBuilder (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

public class FabricBlockEntityTypeBuilder {
}
