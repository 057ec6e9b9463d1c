// Stand-in for BlockSetType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

/** The wood or metal set a door belongs to. */
public record BlockSetType(String name) {
	public static final BlockSetType OAK = new BlockSetType("oak");
}
