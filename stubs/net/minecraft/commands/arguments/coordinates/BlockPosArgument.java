// Stand-in for BlockPosArgument (Minecraft), written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

public class BlockPosArgument {
}
