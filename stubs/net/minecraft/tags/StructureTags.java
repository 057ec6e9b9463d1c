// Stand-in for StructureTags (Minecraft), written from the mod's calls.
package net.minecraft.tags;

public class StructureTags {
}
