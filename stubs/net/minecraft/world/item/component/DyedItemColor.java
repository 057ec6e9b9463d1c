// Stand-in for DyedItemColor (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
