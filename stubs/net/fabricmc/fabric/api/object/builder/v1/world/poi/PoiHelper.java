// Stand-in for PoiHelper (the Fabric API): registers a point-of-interest type for all states of the given blocks.
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gathers all states of the given blocks, merging duplicates, then registers the point-of-interest
 * type.
 */
public final class PoiHelper {
	private PoiHelper() {}

	public static PoiType register(Identifier id, int ticketCount, int searchDistance, Block... blocks) {
		Set<BlockState> states = new HashSet<>();
		for (Block b : blocks) states.addAll(b.getStateDefinition().getPossibleStates());
		return PoiTypes.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id),
				Set.copyOf(states), ticketCount, searchDistance);
	}
}
