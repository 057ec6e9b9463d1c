// Stand-in for WorldClocks (Minecraft), written from the mod's calls.
package net.minecraft.world.clock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The world clocks; the overworld's is registered so that it can be looked up by its key. */
public class WorldClocks {
	private static final ResourceKey<Registry<WorldClock>> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("world_clock"));
	public static final ResourceKey<WorldClock> OVERWORLD = ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("overworld"));

	static {
		Registry.register(BuiltInRegistries.registry(REGISTRY), OVERWORLD, new WorldClock());
	}
}
