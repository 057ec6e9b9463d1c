// Stand-in for HolderSet (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class HolderSet {
}
