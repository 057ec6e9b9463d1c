// Stand-in for BiomeTags (Minecraft), written from the mod's calls.
package net.minecraft.tags;

public class BiomeTags {
}
