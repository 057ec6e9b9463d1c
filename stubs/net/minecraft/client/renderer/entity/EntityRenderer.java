// Stand-in for EntityRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T, U> {
}
