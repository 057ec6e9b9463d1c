// Stand-in for BlockColorRegistry (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1;

public class BlockColorRegistry {
}
