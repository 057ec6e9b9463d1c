// Stand-in for HolderSet (Minecraft), written from the mod's calls.
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
	@SafeVarargs
	static <T> HolderSet<T> direct(Holder<T>... holders) {
		List<Holder<T>> l = List.of(holders);
		return l::iterator;
	}
}
