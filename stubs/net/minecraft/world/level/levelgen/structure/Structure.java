// Stand-in for Structure (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
