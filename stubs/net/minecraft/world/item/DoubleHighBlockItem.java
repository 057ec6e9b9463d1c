// Stand-in for DoubleHighBlockItem (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class DoubleHighBlockItem {
}
