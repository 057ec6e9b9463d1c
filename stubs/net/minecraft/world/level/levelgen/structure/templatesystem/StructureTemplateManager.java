// Stand-in for StructureTemplateManager (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** The structure templates by id. The stand-in has no resources, so no template is found. */
public class StructureTemplateManager {
	public Optional<StructureTemplate> get(Identifier id) {
		return Optional.empty();
	}
}
