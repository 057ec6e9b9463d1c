// Stand-in for BossEvent (Minecraft), written from the mod's calls.
package net.minecraft.world;

public abstract class BossEvent {
	public enum BossBarColor {
		PINK, BLUE, GREEN, YELLOW, WHITE
	}

	public enum BossBarOverlay {
		PROGRESS, NOTCHED_10
	}
}
