// Stand-in for ModelLayerLocation (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
