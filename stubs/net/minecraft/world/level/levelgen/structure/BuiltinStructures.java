// Stand-in for BuiltinStructures (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class BuiltinStructures {
}
