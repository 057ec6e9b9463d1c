// Stand-in for BlockItemStateProperties (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class BlockItemStateProperties {
}
