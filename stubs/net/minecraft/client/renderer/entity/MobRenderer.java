// Stand-in for MobRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity;

public class MobRenderer<T, U, V> {
}
