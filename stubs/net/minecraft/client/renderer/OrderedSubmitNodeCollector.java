// Stand-in for OrderedSubmitNodeCollector (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer;

public class OrderedSubmitNodeCollector {
}
