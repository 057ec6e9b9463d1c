// Stand-in for Abilities (Minecraft): what a player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
	/** Creative: blocks and items are not used up. */
	public boolean instabuild;
	public boolean mayBuild = true;
}
