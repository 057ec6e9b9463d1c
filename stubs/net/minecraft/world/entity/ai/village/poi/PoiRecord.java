// Stand-in for PoiRecord (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** One point of interest: where, which type, and how many tickets are still free. */
public record PoiRecord(BlockPos getPos, Holder<PoiType> getPoiType, int freeTickets) {
	public boolean hasSpace() {
		return freeTickets > 0;
	}
}
