// Stand-in for StructureTemplate (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
