// Stand-in for BlockBehaviour (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
	public static class Properties {
	}
}
