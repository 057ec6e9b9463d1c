// Stand-in for Fluids (Minecraft), written from the mod's calls.
package net.minecraft.world.level.material;

public class Fluids {
}
