// Stand-in for StructurePiece (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

/** One piece of a generated structure. */
public abstract class StructurePiece {
	protected final BoundingBox boundingBox;

	protected StructurePiece(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}
}
