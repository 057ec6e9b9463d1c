// Stand-in for GlobalPos (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class GlobalPos {
}
