// Stand-in for Stat (Minecraft): one statistic a player can be awarded.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
