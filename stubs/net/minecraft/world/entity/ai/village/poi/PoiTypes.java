// Stand-in for PoiTypes (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
	private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new ConcurrentHashMap<>();

	/** Beds: no bed states are bound here, so the stand-in world has no homes. */
	public static final ResourceKey<PoiType> HOME = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace("home"));

	static {
		register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, HOME, Set.of(), 1, 1);
	}

	private PoiTypes() {
	}

	/** The POI type a block state is, if any. */
	public static Optional<Holder<PoiType>> forState(BlockState state) {
		return Optional.ofNullable(TYPE_BY_STATE.get(state));
	}

	public static PoiType register(Registry<PoiType> registry, ResourceKey<PoiType> key, Set<BlockState> states, int maxTickets, int validRange) {
		PoiType type = new PoiType(states, maxTickets, validRange);
		Holder<PoiType> holder = registry.add(key, type);
		for (BlockState s : states) TYPE_BY_STATE.put(s, holder);
		return type;
	}
}
