// Stand-in for StructurePlaceSettings (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** How a template is placed: its turn, the box it may write into, the processors its blocks pass. */
public class StructurePlaceSettings {
	Rotation rotation = Rotation.NONE;
	BoundingBox boundingBox;
	final List<StructureProcessor> processors = new ArrayList<>();

	public StructurePlaceSettings setRotation(Rotation rotation) {
		this.rotation = rotation;
		return this;
	}

	public StructurePlaceSettings setBoundingBox(BoundingBox box) {
		this.boundingBox = box;
		return this;
	}

	public StructurePlaceSettings addProcessor(StructureProcessor processor) {
		processors.add(processor);
		return this;
	}
}
