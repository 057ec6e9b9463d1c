// Stand-in for ItemUtils (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class ItemUtils {
}
