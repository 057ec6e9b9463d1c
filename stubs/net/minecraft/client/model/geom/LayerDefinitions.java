// Stand-in for LayerDefinitions (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model.geom;

public class LayerDefinitions {
}
