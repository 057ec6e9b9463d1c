// Stand-in for ConditionalItemModelProperties (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.item.properties.conditional;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class ConditionalItemModelProperties {
	/** Codecs of the condition kinds, by type id. */
	public static final Map<Identifier, MapCodec<? extends ConditionalItemModelProperty>> ID_MAPPER = new HashMap<>();
}
