// Stand-in for RenderStateDataKey (the Fabric API): a typed key for extra data on a render state.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Supplier;

public final class RenderStateDataKey<T> {
	private final Supplier<String> name;

	private RenderStateDataKey(Supplier<String> name) {
		this.name = name;
	}

	public static <T> RenderStateDataKey<T> create(Supplier<String> debugName) {
		return new RenderStateDataKey<>(debugName);
	}

	@Override
	public String toString() {
		return "RenderStateDataKey[" + name.get() + "]";
	}
}
