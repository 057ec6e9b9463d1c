// Stand-in for StructureTemplateManager (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
