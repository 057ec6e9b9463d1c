// Stand-in for TextureManager (Minecraft's client): textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

	public void register(Identifier id, DynamicTexture texture) {
		DynamicTexture alt = textures.put(id, texture);
		if (alt != null && alt != texture) {
			alt.close();
		}
	}

	public void release(Identifier id) {
		DynamicTexture alt = textures.remove(id);
		if (alt != null) {
			alt.close();
		}
	}
}
