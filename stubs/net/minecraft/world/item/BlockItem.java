// Stand-in for BlockItem (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class BlockItem {
}
