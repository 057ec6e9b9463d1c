// Stand-in for SpecialModelRenderers (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class SpecialModelRenderers {
	/** Codecs of the special model kinds, by type id. */
	public static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> ID_MAPPER = new HashMap<>();
}
