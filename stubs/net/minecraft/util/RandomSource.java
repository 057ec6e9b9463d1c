// Stand-in for RandomSource (Minecraft), written from the mod's calls.
package net.minecraft.util;

public class RandomSource {
}
