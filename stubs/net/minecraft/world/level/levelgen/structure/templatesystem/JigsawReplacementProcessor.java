// Stand-in for JigsawReplacementProcessor (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class JigsawReplacementProcessor {
}
