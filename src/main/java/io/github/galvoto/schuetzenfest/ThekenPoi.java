package io.github.galvoto.schuetzenfest;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.mixin.PoiTypesInvoker;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registriert eigene PoI-Typen über den Invoker auf die Vanilla-Registrierung.
 */
public final class ThekenPoi {

	private ThekenPoi() {
	}

	/**
	 * Meldet einen PoI-Typ für alle möglichen Zustände der angegebenen Blöcke an
	 * und gibt ihn zurück.
	 *
	 * <ul>
	 *   <li>{@code tickets} - wie viele ihn gleichzeitig beanspruchen dürfen</li>
	 *   <li>{@code reichweite} - Reichweite des PoI in Blöcken</li>
	 * </ul>
	 */
	public static PoiType registrieren(ResourceKey<PoiType> schluessel, int tickets,
			int reichweite, Block... bloecke) {
		// The set drops duplicates, so naming the same block twice does no harm.
		ImmutableSet.Builder<BlockState> zustaende = ImmutableSet.builder();
		for (Block block : bloecke) {
			// Every possible state counts, so all property variants of a block belong to the PoI
			// type.
			zustaende.addAll(block.getStateDefinition().getPossibleStates());
		}
		Set<BlockState> alle = zustaende.build();

		// With no blocks the type gets an empty state set and no block ever matches it.
		return PoiTypesInvoker.schuetzenfest$register(
				BuiltInRegistries.POINT_OF_INTEREST_TYPE,
				schluessel,
				alle,
				tickets,
				reichweite);
	}
}
