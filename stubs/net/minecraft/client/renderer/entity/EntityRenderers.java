// Stand-in for EntityRenderers (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderers {
}
