// Stand-in for Brain (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai;

public class Brain<T> {
}
