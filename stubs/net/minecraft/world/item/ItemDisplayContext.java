// Stand-in for ItemDisplayContext (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class ItemDisplayContext {
}
