// Stand-in for Util (Minecraft), written from the mod's calls.
package net.minecraft.util;

public class Util {
}
