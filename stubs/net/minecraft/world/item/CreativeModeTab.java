// Stand-in for CreativeModeTab (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class CreativeModeTab {
}
