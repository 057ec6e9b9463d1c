// Stand-in for BlockGetter (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

public class BlockGetter {
}
