// Stand-in for Structure (Minecraft), written from the mod's calls: a kind of generated structure.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
