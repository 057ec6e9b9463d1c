// Stand-in for ItemUseAnimation (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class ItemUseAnimation {
}
