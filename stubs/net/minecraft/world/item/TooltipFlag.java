// Stand-in for TooltipFlag (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public interface TooltipFlag {
}
