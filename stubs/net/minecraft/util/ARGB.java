// Stand-in for ARGB (Minecraft), written from the mod's calls.
package net.minecraft.util;

public class ARGB {
}
