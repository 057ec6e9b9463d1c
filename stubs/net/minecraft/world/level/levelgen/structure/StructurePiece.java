// Stand-in for StructurePiece (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
}
