// Stand-in for BlockTags (Minecraft), written from the mod's calls.
package net.minecraft.tags;

public class BlockTags {
}
