// Stand-in for EntityRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/** What a renderer extracted from an entity for one frame. */
public class EntityRenderState implements FabricRenderState {
	public double x, y, z;
	public float ageInTicks;
	public int lightCoords;
	public int outlineColor;
	public double distanceToCameraSq;
	private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getData(RenderStateDataKey<T> key) {
		return (T) data.get(key);
	}

	@Override
	public <T> void setData(RenderStateDataKey<T> key, T value) {
		data.put(key, value);
	}

	public static class LeashState {
	}

	public static class ShadowPiece {
	}
}
