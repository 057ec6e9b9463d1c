// Stand-in for BellAttachType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum BellAttachType {
	FLOOR
}
