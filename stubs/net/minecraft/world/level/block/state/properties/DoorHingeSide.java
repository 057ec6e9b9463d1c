// Stand-in for DoorHingeSide (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
	LEFT, RIGHT
}
