// Stand-in for UUIDUtil (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class UUIDUtil {
}
