// Stand-in for Shapes (Minecraft), written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
