// Stand-in for RegistryAccess (Minecraft): every registry by its key, the built-in ones and the data ones alike.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
	public static final RegistryAccess ALL = new RegistryAccess();

	@Override
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry) {
		return BuiltInRegistries.registry(registry);
	}
}
