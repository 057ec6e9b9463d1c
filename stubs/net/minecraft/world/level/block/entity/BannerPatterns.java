// Stand-in for BannerPatterns (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The banner patterns the mod paints; each is registered so the pattern registry finds it. */
public class BannerPatterns {
	public static final ResourceKey<BannerPattern> STRIPE_MIDDLE = register("stripe_middle");
	public static final ResourceKey<BannerPattern> CIRCLE_MIDDLE = register("circle");
	public static final ResourceKey<BannerPattern> BORDER = register("border");

	private static ResourceKey<BannerPattern> register(String name) {
		Identifier id = Identifier.withDefaultNamespace(name);
		ResourceKey<BannerPattern> key = ResourceKey.create(Registries.BANNER_PATTERN, id);
		Registry.register(BuiltInRegistries.registry(Registries.BANNER_PATTERN), key, new BannerPattern(id, "block.minecraft.banner." + name));
		return key;
	}
}
