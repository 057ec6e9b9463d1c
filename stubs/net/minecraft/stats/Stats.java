// Stand-in for Stats (Minecraft), written from the mod's calls.
package net.minecraft.stats;

public class Stats {
}
