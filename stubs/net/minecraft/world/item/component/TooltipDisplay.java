// Stand-in for TooltipDisplay (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
}
