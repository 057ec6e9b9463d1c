// Stand-in for GameType (Minecraft): the game modes a player can be in (those the host's /gamemode sets).
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL, CREATIVE, SPECTATOR
}
