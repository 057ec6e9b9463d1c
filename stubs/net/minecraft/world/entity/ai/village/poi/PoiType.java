// Stand-in for PoiType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of point of interest: the block states that are one, how many may hold it, and its reach. */
public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
}
