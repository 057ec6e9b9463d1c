// Stand-in for MouseButtonEvent (Minecraft's client), written from the mod's calls.
package net.minecraft.client.input;

public class MouseButtonEvent {
}
