// Stand-in for LevelData (Minecraft), written from the mod's calls.
package net.minecraft.world.level.storage;

public class LevelData {
	public static class RespawnData {
	}
}
