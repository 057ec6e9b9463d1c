// Stand-in for ItemStack (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class ItemStack {
}
