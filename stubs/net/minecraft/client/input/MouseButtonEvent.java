// Stand-in for MouseButtonEvent (Minecraft's client), written from the mod's calls.
package net.minecraft.client.input;

/** A mouse button at a GUI position (0 = left, 1 = right). */
public record MouseButtonEvent(double x, double y, int button) {
}
