// Stand-in for CubeDeformation (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model.geom.builders;

/** Grows (or shrinks, if negative) a box on every side, in pixels. */
public record CubeDeformation(float grow) {
}
