// Stand-in for Event (the Fabric API): a list of listeners; invoker() calls them through the event's invoker factory.
package net.fabricmc.fabric.api.event;

import java.util.Arrays;
import java.util.function.Function;

public final class Event<T> {
	private final Function<T[], T> fabrik;
	private T[] hoerer;
	private volatile T invoker;

	Event(T[] leer, Function<T[], T> fabrik) {
		this.fabrik = fabrik;
		this.hoerer = leer;
		this.invoker = fabrik.apply(leer);
	}

	public synchronized void register(T listener) {
		hoerer = Arrays.copyOf(hoerer, hoerer.length + 1);
		hoerer[hoerer.length - 1] = listener;
		invoker = fabrik.apply(hoerer.clone());
	}

	public T invoker() {
		return invoker;
	}
}
