// Stand-in for PlayerTeam (Minecraft), written from the mod's calls.
package net.minecraft.world.scores;

public class PlayerTeam {
}
