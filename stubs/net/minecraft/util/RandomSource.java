// Stand-in for RandomSource (Minecraft), written from the mod's calls: a java.util.Random.
package net.minecraft.util;

public class RandomSource extends java.util.Random {
}
