// Stand-in for DrawableGizmoPrimitives (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.gizmos;

public class DrawableGizmoPrimitives {
	public static class Group {
	}
}
