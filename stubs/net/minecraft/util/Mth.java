// Stand-in for Mth (Minecraft), written from the mod's calls.
package net.minecraft.util;

public class Mth {
}
