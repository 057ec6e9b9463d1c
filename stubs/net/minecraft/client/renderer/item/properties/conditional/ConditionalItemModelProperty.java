// Stand-in for ConditionalItemModelProperty (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.item.properties.conditional;

public interface ConditionalItemModelProperty {
}
