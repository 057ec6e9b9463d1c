// Stand-in for EntityRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
	public static class LeashState {
	}
	public static class ShadowPiece {
	}
}
