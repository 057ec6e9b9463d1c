// Stand-in for StructureStart (Minecraft): a generated structure in a chunk, as its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public record StructureStart(List<StructurePiece> pieces) {
	public boolean isValid() {
		return !pieces.isEmpty();
	}

	public List<StructurePiece> getPieces() {
		return pieces;
	}
}
