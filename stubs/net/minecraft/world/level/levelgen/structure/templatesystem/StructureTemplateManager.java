// Stand-in for StructureTemplateManager (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** The structure templates by id, as the host read them from data/<namespace>/structure/<path>.nbt of the data packs. */
public class StructureTemplateManager {
	private final Map<Identifier, StructureTemplate> templates = new HashMap<>();

	public Optional<StructureTemplate> get(Identifier id) {
		return Optional.ofNullable(templates.get(id));
	}

	public Map<Identifier, StructureTemplate> templates() {
		return templates;
	}
}
