// Stand-in for BedPart (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
	HEAD, FOOT
}
