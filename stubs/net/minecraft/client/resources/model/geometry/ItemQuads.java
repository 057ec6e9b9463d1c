// Stand-in for ItemQuads (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.model.geometry;

public class ItemQuads {
}
