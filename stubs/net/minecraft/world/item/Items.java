// Stand-in for Items (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class Items {
}
