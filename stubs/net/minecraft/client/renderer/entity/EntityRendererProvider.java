// Stand-in for EntityRendererProvider (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
	public static class Context {
	}
}
