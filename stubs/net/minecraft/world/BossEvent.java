// Stand-in for BossEvent (Minecraft), written from the mod's calls.
package net.minecraft.world;

public class BossEvent {
	public static class BossBarColor {
	}
	public static class BossBarOverlay {
	}
}
