// Stand-in for TreeGrower (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.grower;

public class TreeGrower {
}
