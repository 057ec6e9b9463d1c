// Stand-in for StatType (Minecraft): a family of statistics, one per value (item, block…).
package net.minecraft.stats;

public record StatType<T>(String name) {
	public Stat<T> get(T value) {
		return new Stat<>(this, value);
	}
}
