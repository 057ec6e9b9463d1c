// Stand-in for FluidTags (Minecraft), written from the mod's calls.
package net.minecraft.tags;

public class FluidTags {
}
