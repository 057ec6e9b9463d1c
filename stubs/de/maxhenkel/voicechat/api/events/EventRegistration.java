// Stand-in for EventRegistration (the Simple Voice Chat API): plug-ins' event listeners by event class.
package de.maxhenkel.voicechat.api.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistration {
	private final Map<Class<?>, List<Consumer<?>>> listeners = new ConcurrentHashMap<>();

	public <T> void registerEvent(Class<T> eventClass, Consumer<T> listener) {
		listeners.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/** Called by the host: hands the event to every listener registered for its class. */
	@SuppressWarnings("unchecked")
	public <T> void fire(T event) {
		for (Consumer<?> l : listeners.getOrDefault(event.getClass(), List.of())) ((Consumer<T>) l).accept(event);
	}
}
